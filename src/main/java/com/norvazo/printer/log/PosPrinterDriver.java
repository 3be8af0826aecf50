package com.norvazo.printer.log;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.norvazo.barcode.CitizenPrinter;
import com.norvazo.barcode.ByteBuilder;
import com.norvazo.barcode.EscPosCommands;
import com.norvazo.barcode.ImageBuffer;
import com.norvazo.barcode.PrinterSettings;
import com.norvazo.device.DeviceException;
import com.norvazo.log.DumpWriter;
import com.norvazo.pos.exception.PrinterException2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;

/**
 * Each connect method validates its arguments and returns an error code for bad input, then
 * connects, checks the link, configures the model from modelCode, sets capabilities and sends the
 * initialization bytes. Commands either go to the printer at once or queue in transactionBuffer
 * while transactionMode is on.
 */
public final class PosPrinterDriver extends CitizenPrinter {

    // ──── Static character set lookup ────
    private static SortedMap charsets = Charset.availableCharsets();

    // ──── Instance fields ────
    private String codePageName = "";
    /**
     * Filled once in the constructor; every entry is lowercase.
     */
    private ArrayList shiftJisAliases = new ArrayList();     // Shift_JIS aliases
    private ArrayList gb18030Aliases = new ArrayList();      // GB18030 aliases
    private ArrayList big5Aliases = new ArrayList();         // Big5-HKSCS aliases
    private ArrayList eucKrAliases = new ArrayList();        // EUC-KR aliases

    /**
     * Sum returned by queryStatus, built from 0x02, 4, 16, 32 and 128; 0 until readBufferSize
     * first succeeds.
     */
    private int statusBits = 0;
    private byte[] initSequence = new byte[] {0x10, 0x10, 0x06, 0x7E, 0x5E, 0x7B, 0x7D, 0x28, 0x35};
    private boolean commandEnabled = true;
    private boolean escapeCodesEnabled = true;
    private int modelType = 0;

    /**
     * Creates a new printer driver with the specified charset name.
     *
     * @param charsetName The name of the character set to use.
     */
    public PosPrinterDriver(String charsetName) {
        // The alias lists must be filled before setCodePage looks the name up, or every name maps
        // to code page 0. A null charsetName throws NullPointerException at toLowerCase in
        // setCodePage.
        loadCharsetAliases();
        setCodePage(charsetName);
    }

    // ──── Private setup methods ────

    /**
     * Configures the printer based on the detected model.
     * Sets up printer settings, character dimensions, margins, and capabilities.
     */
    private void configureModel() {
        // Initialize settings object
        commands = new EscPosCommands();
        // A new settings object wraps the new commands object on each configure; onInitialize then
        // calls resetCounters on it.
        settings = new PrinterSettings(commands);

        // Set default timeout and spacing
        timeoutMillis = 8000;
        defaultPitch = 12;

        // Configure based on model
        switch (modelCode) {
            // modelCode selects the model; codes not listed take the default layout.
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 2001:
            case 2002:
                // 2001 and 2002 get the wider second-font values and modelType 2, 1001 to 1004 get
                // modelType 1. A non-zero modelType makes sendInitialization add initSequence.
                if (modelCode == 2001 || modelCode == 2002) {
                    fontWidths = "24,24,16";
                    modelName = "34,34,18";
                    modelType = 2;
                } else {
                    fontWidths = "24,17,16";
                    modelName = "34,19,18";
                    modelType = 1;
                }
                charHeight = 24;
                lineSpacing = 34;
                fontHeights = "12,9,8";
                printableLength = 1662;
                lineWidth = 576;
                configString = "48,64,72";
                useRealtimeStatus = true;
                extendedMode = true;
                compressionSupported = false;
                printMode = 2;
                maxBitmapMemory = 393216;
                compressedBitmaps = 1;
                settings.applyDensity(300);
                commandEnabled = true;
                break;

            case 3001:
                charHeight = 24;
                lineSpacing = 34;
                fontHeights = "12,9,8";
                fontWidths = "24,24,16";
                modelName = "34,34,18";
                lineWidth = 384;
                configString = "32,42,48";
                printableLength = 938;
                useRealtimeStatus = false;
                extendedMode = false;
                compressionSupported = false;
                printMode = 1;
                maxBitmapMemory = 262144;
                compressedBitmaps = 0;
                settings.applyDensity(100);
                commandEnabled = true;
                // Only this case clears escapeCodesEnabled and no case sets it back, so after a
                // 3001 connection the ESC RS scan in reverseBits stays off for this instance.
                escapeCodesEnabled = false;
                modelType = 0;
                break;

            case 4001:
            case 4002:
                if (modelCode == 4001) {
                    lineWidth = 576;
                    configString = "48,64,72";
                } else {
                    lineWidth = 832;
                    configString = "69,92,104";
                }
                charHeight = 24;
                lineSpacing = 34;
                fontHeights = "12,9,8";
                fontWidths = "24,24,16";
                modelName = "34,34,18";
                printableLength = 1662;
                settings.applyDensity(200);
                useRealtimeStatus = false;
                extendedMode = false;
                compressionSupported = false;
                printMode = 2;
                maxBitmapMemory = 393216;
                compressedBitmaps = 0;
                commandEnabled = true;
                modelType = 0;
                break;

            case 5001:
            case 5002:
            case 5003:
            case 5004:
            case 6001:
                if (modelCode == 6001) {
                    lineWidth = 432;
                    configString = "36,48,54";
                } else {
                    lineWidth = 576;
                    configString = "48,64,72";
                }
                fontWidths = "24,24,16";
                modelName = "34,34,18";
                charHeight = 24;
                lineSpacing = 34;
                fontHeights = "12,9,8";
                printableLength = 1662;
                useRealtimeStatus = true;
                extendedMode = true;
                // Only this group sets compressionSupported, which sendFormattedCommand requires.
                compressionSupported = true;
                printMode = 2;
                maxBitmapMemory = 393216;
                compressedBitmaps = 1;
                settings.applyDensity(300);
                commandEnabled = true;
                modelType = 3;
                break;

            default:
                charHeight = 24;
                lineSpacing = 34;
                fontHeights = "12,9,8";
                fontWidths = "24,17,16";
                modelName = "34,19,18";
                lineWidth = 576;
                configString = "48,64,72";
                printableLength = 938;
                useRealtimeStatus = false;
                extendedMode = false;
                compressionSupported = false;
                printMode = 1;
                maxBitmapMemory = 262144;
                compressedBitmaps = 0;
                settings.applyDensity(200);
                commandEnabled = true;
                modelType = 0;
                break;
        }
    }

    /**
     * Collects the aliases of the Asian character sets (Shift_JIS, GB18030, Big5-HKSCS, EUC-KR)
     * available on this platform into the corresponding alias lists.
     */
    private void loadCharsetAliases() {
        boolean hasShiftJis = false;
        boolean hasGb18030 = false;
        boolean hasBig5 = false;
        boolean hasEucKr = false;

        // Iterate through all available charsets to find Asian encodings
        for (Iterator it = charsets.values().iterator(); it.hasNext();) {
            Charset charset = (Charset)it.next();

            // Only the first charset with each name is used; aliases are stored lowercase so
            // setCodePage can compare case-insensitively.
            if (hasShiftJis == false &&
                charset.name().toLowerCase().equals("shift_jis") == true) {
                shiftJisAliases.add(charset.name().toLowerCase());
                for (Iterator it2 = charset.aliases().iterator(); it2.hasNext();) {
                    String alias = (String)it2.next();
                    shiftJisAliases.add(alias.toLowerCase());
                }
                hasShiftJis = true;
            } else if (hasGb18030 == false &&
                       charset.name().toLowerCase().equals("gb18030") == true) {
                gb18030Aliases.add(charset.name().toLowerCase());
                for (Iterator it2 = charset.aliases().iterator(); it2.hasNext();) {
                    String alias = (String)it2.next();
                    gb18030Aliases.add(alias.toLowerCase());
                }
                hasGb18030 = true;
            } else if (hasBig5 == false &&
                       charset.name().toLowerCase().equals("big5-hkscs") == true) {
                big5Aliases.add(charset.name().toLowerCase());
                for (Iterator it2 = charset.aliases().iterator(); it2.hasNext();) {
                    String alias = (String)it2.next();
                    big5Aliases.add(alias.toLowerCase());
                }
                hasBig5 = true;
            } else if (hasEucKr == false &&
                       charset.name().toLowerCase().equals("euc-kr") == true) {
                eucKrAliases.add(charset.name().toLowerCase());
                for (Iterator it2 = charset.aliases().iterator(); it2.hasNext();) {
                    String alias = (String)it2.next();
                    eucKrAliases.add(alias.toLowerCase());
                }
                hasEucKr = true;
            } else {
                // Charsets that match nothing skip the early-exit test below.
                continue;
            }

            // The scan stops once all four are found; an encoding the platform lacks leaves its
            // list empty, so its names map to code page 0.
            if (hasShiftJis && hasGb18030 && hasBig5 && hasEucKr) {
                break;
            }
        }
    }

    /**
     * Sends the printer initialization sequence, followed by the
     * model-specific sequence when the model needs one.
     */
    private void sendInitialization() {
        ByteBuilder bb = new ByteBuilder();
        bb.addBytes(EscPosCommands.enableAutoStatus());
        // initSequence is added only for modelType 1, 2 or 3; automatic status is always enabled
        // first in the same write.
        if (modelType > 0) {
            bb.addBytes(initSequence);
        }
        sendBytes(bb.toByteArray(), false);
        usbPrinter.modelType = modelType;
    }

    /**
     * Queries the printer status with DLE EOT 1 and, depending on the reply,
     * with DLE EOT 2 or DLE EOT 4.
     *
     * @return Combined status bits
     * @throws Exception if sending, receiving or waiting for a stable reply fails
     */
    private int queryStatus() throws Exception {
        int bytesRead = 0;
        int lastResult = 0;
        int result = 0;

        byte[] buffer = new byte[64];
        int maxLen = buffer.length;

        // Send DLE EOT 1 status request
        byte[] statusRequest = new byte[]{0x10, 0x04, 0x01};
        long startTime = System.currentTimeMillis();

        // Each round sends the request, waits 50 ms and reads up to 64 bytes. A reply is accepted
        // only when it reduces to a single byte, passes the mask test and equals the byte kept
        // from the previous round. lastResult starts at 0 and every valid byte has bits 0x02 and
        // 0x10 set, so at least two matching rounds are needed, about 100 ms or more.
        do {
            // Send the status request
            try {
                sendBytes(statusRequest, false);
            } catch (Exception e) {
                // Only PrinterException2 is turned into a plain Exception named "Send Error";
                // other exceptions pass through unchanged.
                if (e instanceof PrinterException2) {
                    throw new Exception("Send Error");
                }
                throw e;
            }

            // Small delay before reading the response
            try {
                // Thread.sleep clears the interrupt status when it throws, and it is not set again
                // here, so polling goes on until a stable reply or the timeout.
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
                // Continue anyway
            }

            // Read the status response
            try {
                bytesRead = usbPrinter.readBytes(buffer, maxLen);
            } catch (DeviceException e) {
                throw new Exception("Receive Error");
            }

            // Consume received data
            if (bytesRead > 0) {
                usbPrinter.updateFlags(buffer, bytesRead);
            }

            // Check for timeout
            if (5000L < System.currentTimeMillis() - startTime) {
                throw new Exception("Timeout");
            }

            // Check if all bytes are identical
            if (bytesRead > 1) {
                boolean allSame = true;
                for (int i = 1; i < bytesRead; ++i) {
                    if (buffer[0] != buffer[i]) {
                        allSame = false;
                        break;
                    }
                }
                if (allSame == true) {
                    bytesRead = 1;
                }
            }

            // Verify status byte is valid and stable
            if (bytesRead == 1 && (buffer[0] & 0x93) != 0x12) {
                bytesRead = 0;
            } else {
                // This branch also runs when nothing or several differing bytes were read;
                // buffer[0] then still holds an older byte, and that byte becomes lastResult for
                // the next comparison.
                if (buffer[0] != lastResult) {
                    bytesRead = 0;
                }
                lastResult = buffer[0];
            }
        } while (bytesRead != 1);  // Loop until we get a stable single-byte status

        // Parse the primary status byte
        if ((buffer[0] & 0x04) != 0) {
            result = 0x02;
        }

        if ((buffer[0] & 0x08) != 0) {
            result += queryPaperStatus();
        } else {
            result += queryErrorStatus();
        }

        return result;
    }

    /**
     * Queries the printer status with DLE EOT 2.
     * Called when bit 0x08 of the first status reply is set.
     *
     * @return Status bits 16 and 32, or 128 if neither is set
     * @throws Exception if sending, receiving or waiting for a stable reply fails
     */
    private int queryPaperStatus() throws Exception {
        int bytesRead = 0;
        int lastResult = 0;
        byte paperStatus = 0;

        byte[] buffer = new byte[64];
        int maxLen = buffer.length;

        // Send DLE EOT 2 status request
        byte[] statusRequest = new byte[]{0x10, 0x04, 0x02};
        long startTime = System.currentTimeMillis();

        // Same polling, mask and stability rules as in queryStatus, with their own 5000 ms limit.
        do {
            // Send the status request
            try {
                sendBytes(statusRequest, false);
            } catch (Exception e) {
                if (e instanceof PrinterException2) {
                    throw new Exception("Send Error");
                }
                throw e;
            }

            // Small delay before reading the response
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
                // Continue anyway
            }

            // Read the status response
            try {
                bytesRead = usbPrinter.readBytes(buffer, maxLen);
            } catch (DeviceException e) {
                throw new Exception("Receive Error");
            }

            // Consume received data
            if (bytesRead > 0) {
                usbPrinter.updateFlags(buffer, bytesRead);
            }

            // Check for timeout
            if (5000L < System.currentTimeMillis() - startTime) {
                throw new Exception("Timeout");
            }

            // Check if all bytes are identical
            if (bytesRead > 1) {
                boolean allSame = true;
                for (int i = 1; i < bytesRead; ++i) {
                    if (buffer[0] != buffer[i]) {
                        allSame = false;
                        break;
                    }
                }
                if (allSame == true) {
                    bytesRead = 1;
                }
            }

            // Verify status byte is valid and stable
            if (bytesRead == 1 && (buffer[0] & 0x93) != 0x12) {
                bytesRead = 0;
            } else {
                if (buffer[0] != lastResult) {
                    bytesRead = 0;
                }
                lastResult = buffer[0];
            }
        } while (bytesRead != 1);  // Loop until we get a stable single-byte status

        // Parse status bits
        if ((buffer[0] & 0x04) != 0) {
            paperStatus += 16;
        }

        // Both bits together give 48, which fits the byte; the return below yields an int, so the
        // no-bit case comes back as 128 and not as a negative byte.
        if ((buffer[0] & 0x20) != 0) {
            paperStatus = (byte)(paperStatus | 32);
        }

        // Return 128 if no bit is set
        return paperStatus == 0 ? 128 : paperStatus;
    }

    /**
     * Queries the printer status with DLE EOT 4.
     * Called when bit 0x08 of the first status reply is clear.
     *
     * @return 4 if bit 0x04 or 0x08 of the reply is set, 0 otherwise
     * @throws Exception if sending, receiving or waiting for a stable reply fails
     */
    private int queryErrorStatus() throws Exception {
        int bytesRead = 0;
        int lastResult = 0;
        byte errorStatus = 0;

        byte[] buffer = new byte[64];
        int maxLen = buffer.length;

        // Send DLE EOT 4 status request
        byte[] statusRequest = new byte[]{0x10, 0x04, 0x04};
        long startTime = System.currentTimeMillis();

        // Same polling, mask and stability rules as in queryStatus, with their own 5000 ms limit.
        do {
            // Send the status request
            try {
                sendBytes(statusRequest, false);
            } catch (Exception e) {
                if (e instanceof PrinterException2) {
                    throw new Exception("Send Error");
                }
                throw e;
            }

            // Small delay before reading the response
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
                // Continue anyway
            }

            // Read the status response
            try {
                bytesRead = usbPrinter.readBytes(buffer, maxLen);
            } catch (DeviceException e) {
                throw new Exception("Receive Error");
            }

            // Consume received data
            if (bytesRead > 0) {
                usbPrinter.updateFlags(buffer, bytesRead);
            }

            // Check for timeout
            if (5000L < System.currentTimeMillis() - startTime) {
                throw new Exception("Timeout");
            }

            // Check if all bytes are identical
            if (bytesRead > 1) {
                boolean allSame = true;
                for (int i = 1; i < bytesRead; ++i) {
                    if (buffer[0] != buffer[i]) {
                        allSame = false;
                        break;
                    }
                }
                if (allSame == true) {
                    bytesRead = 1;
                }
            }

            // Verify status byte is valid and stable
            if (bytesRead == 1 && (buffer[0] & 0x93) != 0x12) {
                bytesRead = 0;
            } else {
                if (buffer[0] != lastResult) {
                    bytesRead = 0;
                }
                lastResult = buffer[0];
            }
        } while (bytesRead != 1);  // Loop until we get a stable single-byte status

        // Parse status bits
        if ((buffer[0] & 0x0C) != 0) {
            // Either bit gives 4, so the result is always 0 or 4.
            errorStatus = 4;
        }

        return errorStatus;
    }

    /**
     * Sets the printer's capabilities and layout after the model is configured.
     */
    @Override
    protected final void onInitialize() {
        barcodeSupported = true;
        rotateLeftSupported = false;
        feedCapabilities = 2;
        cutSupported = true;
        rotateRightSupported = false;
        lineFactor = 3;
        stationCount = 1;

        // Reset settings counters
        settings.resetCounters();

        // Uses lineSpacing, defaultPitch and lineWidth from configureModel, so onInitialize
        // must run after it.
        lineFactor = calculateScaleFactor(lineSpacing);
        charsPerLine = computeFontScale(defaultPitch);
        computeLineCount(lineWidth, charHeight, charHeight, lineSpacing);
    }

    // ──── Public API methods ────

    /**
     * Connects to the printer over USB.
     *
     * @param context Android application context
     * @param device Specific USB device to use, or null to auto-detect
     * @param timeoutMs Timeout passed on to the connection
     * @return Result code (0=success, error codes otherwise)
     */
    public final int connectUsb(Context context, UsbDevice device, int timeoutMs) throws PrinterException2 {
        UsbDevice usbDev = null;

        if (context == null) {
            return 1006;
        }

        UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return 1101;
        }

        if (device == null) {
            // Auto-detect USB printer supporting printer class
            int total = 0;
            Collection values = manager.getDeviceList().values();

            for (Iterator it = values.iterator(); it.hasNext();) {
                UsbDevice candidate = (UsbDevice)it.next();

                // Check for printer class interface
                if (candidate.getInterface(0).getInterfaceClass() != 7) {
                    continue;
                }
                total++;

                // Check for recognized vendor
                int vendorId = candidate.getVendorId();
                if (vendorId == 7568 || vendorId == 10032) {
                    usbDev = candidate;
                    break;
                }
            }

            // 1003 means no printer-class device is attached, 1004 means printer-class devices
            // exist but none has an accepted vendor id.
            if (total == 0) {
                return 1003;
            }
            if (usbDev == null) {
                return 1004;
            }
        } else {
            // Validate provided device
            usbDev = device;
            // A caller-supplied device is checked for vendor first, returning 1004, and for the
            // printer class after, returning 1101.
            int vendorId = usbDev.getVendorId();
            if (vendorId != 7568 && vendorId != 10032) {
                return 1004;
            }
        }

        // Verify printer class interface exists
        if (usbDev.getInterface(0).getInterfaceClass() != 7) {
            return 1101;
        }

        // Initialize and connect
        resetDefaults();
        connectDevice(timeoutMs, 2,
                      usbDev.getDeviceName(),
                      0,
                      context,
                      usbDev);

        // Validate connection
        checkConnection();

        // Configure printer model and send initialization
        configureModel();
        onInitialize();
        sendInitialization();

        return 0;
    }

    /**
     * Connects to the printer over network/Ethernet.
     *
     * @param ipAddress IPv4 address of the printer
     * @param port Printer port number (0-65535)
     * @param timeoutMs Timeout passed on to the connection
     * @return Result code (0=success, error codes otherwise)
     */
    public final int connectNetwork(String ipAddress, int port, int timeoutMs) throws PrinterException2 {
        int ret = 1101;

        if (ipAddress == null) {
            return ret;
        }

        // Parse and validate IP address
        String[] parts = ipAddress.split("\\.");
        if (parts.length != 4) {
            return ret;
        }

        for (int i = 0; i < 4; i++) {
            try {
                short value = Short.parseShort(parts[i]);
                // A part such as 300 or -1, or one that is not a number, returns 1101.
                if (value < 0 || 255 < value) {
                    return ret;
                }
            } catch (NumberFormatException e) {
                return ret;
            }
        }

        // Validate port range
        if (65535 < port || port < 0) {
            return ret;
        }

        // Initialize and connect
        resetDefaults();
        connectDevice(timeoutMs, 6,
                      ipAddress,
                      port,
                      null,
                      null);

        // Validate connection
        checkConnection();

        // Configure printer model and send initialization
        configureModel();
        onInitialize();
        sendInitialization();

        return 0;
    }

    /**
     * Connects to the printer over Bluetooth.
     *
     * @param btAddress Bluetooth device address (format: XX:XX:XX:XX:XX:XX), device name,
     *                  or null/empty to pick the first paired device with a known address prefix
     * @param secureMode true selects connection type 8, false connection type 7
     * @param timeoutMs Timeout passed on to the connection
     * @return Result code (0=success, error codes otherwise)
     */
    public final int connectBluetooth(String btAddress, boolean secureMode, int timeoutMs) throws PrinterException2 {
        // Get default Bluetooth adapter
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return 1007;
        }

        // Check if Bluetooth is enabled
        if (!adapter.isEnabled()) {
            return 1007;
        }

        // Resolve Bluetooth address if not in MAC format
        String resolvedAddress = btAddress;
        boolean needsSearch = false;

        // null or a string without ':' is resolved from paired devices: a non-empty name is
        // matched against device names, while null or empty takes the first device whose address
        // starts with a listed prefix. A name containing ':' skips the search and fails the format
        // check with 1101.
        if (btAddress == null) {
            needsSearch = true;
        } else if (btAddress.indexOf(":") == -1) {
            needsSearch = true;
        }

        if (needsSearch) {
            // Search paired devices for matching name or known address prefix
            resolvedAddress = "";
            Set devices = adapter.getBondedDevices();

            for (Iterator it = devices.iterator(); it.hasNext();) {
                BluetoothDevice dev = (BluetoothDevice)it.next();

                if (btAddress != null && btAddress.length() != 0) {
                    // Search by device name
                    if (btAddress.equals(dev.getName())) {
                        resolvedAddress = dev.getAddress();
                        break;
                    }
                } else {
                    // Search by address prefix
                    String addr = dev.getAddress();
                    String[] prefixes = new String[]{"00:01:90"};
                    boolean isKnownVendor = false;

                    for (String prefix : prefixes) {
                        if (addr.startsWith(prefix) == true) {
                            isKnownVendor = true;
                            break;
                        }
                    }

                    if (isKnownVendor == true) {
                        resolvedAddress = dev.getAddress();
                        break;
                    }
                }
            }

            // The identity comparison works because resolvedAddress still refers to the literal
            // assigned before the loop when nothing matched; a matched address is a different
            // String object.
            if (resolvedAddress == "") {
                return 1008;
            }
        }

        // Validate Bluetooth address format (XX:XX:XX:XX:XX:XX)
        String[] addrParts = resolvedAddress.split(":");
        if (addrParts.length != 6) {
            return 1101;
        }

        for (int i = 0; i < 6; i++) {
            if (addrParts[i].length() != 2) {
                return 1101;
            }

            try {
                // Each part must be exactly two characters; "0A" passes, while "-1" has two
                // characters, parses to -1 and is rejected by the range check.
                short value = Short.parseShort(addrParts[i], 16);
                if (value < 0 || 255 < value) {
                    return 1101;
                }
            } catch (NumberFormatException e) {
                return 1101;
            }
        }

        // Initialize and connect using appropriate Bluetooth mode
        resetDefaults();

        if (secureMode) {
            connectDevice(timeoutMs, 8,
                          resolvedAddress,
                          0,
                          null,
                          null);
        } else {
            connectDevice(timeoutMs, 7,
                          resolvedAddress,
                          0,
                          null,
                          null);
        }

        // Validate connection
        checkConnection();

        // Configure printer model and send initialization
        configureModel();
        onInitialize();
        sendInitialization();

        return 0;
    }

    /**
     * Sends raw data to the printer, or queues it while buffering.
     * Queued ESC p and ESC RS commands add a print delay.
     *
     * @param imageData The data to send
     * @return Error code (0=success, 1101 on null)
     */
    public final int reverseBits(byte[] imageData) {
        int ret = 0;

        if (imageData == null) {
            return 1101;
        }

        // layoutMode 1 takes priority over transactionMode; data put into pageBuffer is not scanned and
        // adds no delay.
        if (layoutMode == 1) {
            pageBuffer.add(imageData);
        } else if (transactionMode == true) {
            transactionBuffer.add(imageData);

            // Scan for commands that affect timing
            for (int i = 1; i < imageData.length; i++) {
                // Check for ESC p (pulse command)
                if (imageData[i - 1] == 0x1B && imageData[i] == 0x70) {
                    // ESC p carries m, t1 and t2, and the bound makes sure all three exist. The
                    // delay is t1 + t2 read unsigned, e.g. 0x19 and 0xFA give 25 + 250 = 275.
                    if (i + 3 < imageData.length &&
                        (imageData[i + 1] == 0 || imageData[i + 1] == 1 ||
                         imageData[i + 1] == 0x30 || imageData[i + 1] == 0x31)) {
                        // Add pulse timing delay
                        addPrintDelay(9, (imageData[i + 2] & 0xFF) + (imageData[i + 3] & 0xFF));
                    }
                    // The skip runs even when the mode byte is not accepted, so the parameter
                    // bytes are not scanned as a new command.
                    i += 4;  // Skip processed bytes
                }

                // Check for ESC RS
                if (escapeCodesEnabled == true && i < imageData.length &&
                    imageData[i - 1] == 0x1B && imageData[i] == 0x1E) {
                    // The i < length guard above is needed because i may have just moved four
                    // ahead.
                    addPrintDelay(11, 1);
                    i++;  // Skip processed byte
                }
            }
        } else {
            writeBytes((String)null, imageData);
        }

        return ret;
    }

    /**
     * Sends the command built by ImageBuffer.createHeader; the sizes are converted to dots first.
     *
     * @param compressMode 0 or 1
     * @param bitmapSlot Bitmap slot number (1-20)
     * @param widthPixels Image width
     * @param heightPixels Image height
     * @param checksum Non-negative value passed on to the command
     * @throws PrinterException2 if the printer does not support it or parameters are invalid
     */
    public final void sendFormattedCommand(int compressMode, int bitmapSlot,
                                          int widthPixels, int heightPixels, int checksum) throws PrinterException2 {
        // Must be supported by printer
        if (!compressionSupported) {
            // Support is checked before the arguments, so other models get 106 even for valid
            // arguments. Zero width and height are accepted.
            throw new PrinterException2(106);
        }

        // Validate compression mode (0 or 1)
        if (compressMode < 0 || compressMode > 1) {
            throw new PrinterException2(106);
        }

        // Validate bitmap slot (1-20)
        if (bitmapSlot <= 0 || bitmapSlot > 20) {
            throw new PrinterException2(106);
        }

        // Validate dimensions
        if (widthPixels < 0) {
            throw new PrinterException2(106);
        }
        if (heightPixels < 0) {
            throw new PrinterException2(106);
        }

        // Validate checksum
        if (checksum < 0) {
            throw new PrinterException2(106);
        }

        // Convert dimensions to dots
        int widthDots = toDotsLength(widthPixels);
        int heightDots = toDotsLength(heightPixels);

        // Build the command
        byte[] imageCommand = ImageBuffer.createHeader(compressMode, bitmapSlot,
                                                            widthDots, heightDots, checksum);

        // Send command immediately or buffer it
        if (transactionMode) {
            // Buffered here without a print delay, unlike setDelay and selectBitmapSlot.
            transactionBuffer.add(imageCommand);
        } else {
            writeBytes(null, imageCommand);
        }
    }

    /**
     * Enables or disables the callback; the callback is created on first enable.
     *
     * @param enable true to enable, false to disable
     */
    public final void setCallbackEnabled(boolean enable) {
        dumpEnabled = enable;

        // Disabling keeps the existing callback, and enabling again reuses it.
        if (dumpEnabled && callback == null) {
            callback = new DumpWriter();
        }
    }

    /**
     * Sends the DLE DC4 1 command with the given selector and value.
     *
     * @param lineType 1 or 2
     * @param delayMs Value from 1 to 8
     * @return Error code (0=success, 1101 on invalid parameters or unsupported model)
     */
    public final int setDelay(int lineType, int delayMs) throws PrinterException2 {
        int ret = 0;

        // Every configureModel case sets commandEnabled to true.
        if (!commandEnabled || (lineType != 1 && lineType != 2) ||
            delayMs <= 0 || 8 < delayMs) {
            return 1101;
        }

        // Build DLE DC4 command: DLE DC4 1 selector value
        byte[] delayCommand = new byte[]{0x10, 0x14, 0x01, (byte)(lineType - 1), (byte)delayMs};

        // For example lineType 2 and delayMs 5 give 10 14 01 01 05, since the selector is lineType
        // - 1. The delay is counted only when buffered.
        if (transactionMode) {
            transactionBuffer.add(delayCommand);
            addPrintDelay(8, delayMs);
        } else {
            writeBytes(null, delayCommand);
        }

        return ret;
    }

    /**
     * Prints formatted text with style, alignment, and scaling options.
     *
     * @param text Text to print
     * @param alignment 0=none, 1=center, 2=right
     * @param fontStyle Combination of: 1=font 2, 2=font 3, 8=bold, 0x10=reverse, 0x80=underline
     * @param scaleFactors Width/height scaling: bits 0-3=vertical (0-7), bits 4-7=horizontal (0-7)
     * @return Error code (0=success, 1101 on invalid parameters)
     */
    public final int printStyledText(String text, int alignment, int fontStyle, int scaleFactors) throws PrinterException2 {
        // Validate parameters
        if (text == null ||
            (alignment != 0 && 1 != alignment && 2 != alignment) ||
            (fontStyle != 0 && 1 != (fontStyle & 1) && 2 != (fontStyle & 2) && 8 != (fontStyle & 8) &&
             0x10 != (fontStyle & 0x10) && 0x80 != (fontStyle & 0x80)) ||
            255 < scaleFactors ||
            112 < (scaleFactors & 0xF0) ||
            7 < (scaleFactors & 0xF)) {
            // fontStyle fails only when it is non-zero and has none of the bits 1, 2, 8, 0x10 and
            // 0x80, so 0x04 returns 1101 while 0x05 passes with bit 0x04 ignored. A negative
            // scaleFactors fails through its high bits, e.g. -1 & 0xF0 = 240 > 112.
            return 1101;
        }

        // Build ESC format string for printer
        String tempFormatStr = new String("");
        // Sequences are added in a fixed order: alignment, font, bold, reverse, underline, scale,
        // then the text. Alignment 0 adds nothing.
        String formatStr = tempFormatStr;

        // Add alignment
        if (1 == alignment) {
            // Center align
            formatStr = tempFormatStr + '\u001b' + "|cA";
        } else if (2 == alignment) {
            // Right align
            formatStr = tempFormatStr + '\u001b' + "|rA";
        }

        // Add font
        if (1 == (fontStyle & 1)) {
            // Font 2
            tempFormatStr = formatStr + '\u001b' + "|2fT";
            formatStr = tempFormatStr;
        } else if (2 == (fontStyle & 2)) {
            // Font 3
            tempFormatStr = formatStr + '\u001b' + "|3fT";
            formatStr = tempFormatStr;
        } else {
            // Font 1
            tempFormatStr = formatStr + '\u001b' + "|1fT";
            // A font sequence is always sent; when bits 1 and 2 are both set, bit 1 wins.
            formatStr = tempFormatStr;
        }

        // Add bold effect
        if (8 == (fontStyle & 8)) {
            formatStr = formatStr + '\u001b' + "|bC";
        }

        // Add reverse effect
        if (0x10 == (fontStyle & 0x10)) {
            formatStr = formatStr + '\u001b' + "|rvC";
        }

        // Add underline effect
        if (0x80 == (fontStyle & 0x80)) {
            formatStr = formatStr + '\u001b' + "|uC";
        }

        // Extract and apply scale factors
        int horizontalScale = (scaleFactors & 0xF0) / 16 + 1;
        int verticalScale = (scaleFactors & 0xF) + 1;

        if (horizontalScale > 1) {
            formatStr = formatStr + '\u001b' +
                       String.format("|%dhC", horizontalScale);
        }

        if (verticalScale > 1) {
            formatStr = formatStr + '\u001b' +
                       String.format("|%dvC", verticalScale);
        }

        // Append text content
        formatStr = formatStr + text;

        // Send formatted text to printer; a printer exception propagates to the caller
        try {
            sendText(formatStr);
            return 0;
        } catch (PrinterException2 e) {
            // The exception is rethrown unchanged.
            throw sneakyThrow(e);
        }
    }

    /**
     * Gets the page size from the base printer.
     *
     * @return Page size setting
     */
    @Override
    public final String getPageSize() {
        return super.getPageSize();
    }

    /**
     * Sets the character encoding for text printing and maps it
     * to the corresponding code page number (0 if none matches).
     *
     * @param codePageName The charset name (e.g., "shift_jis", "gb18030", "utf-8")
     * @return Error code (0=success)
     */
    public final int setCodePage(String codePageName) {
        this.codePageName = codePageName;

        // Store the requested charset name
        charsetName = this.codePageName;

        // Map charset name to Windows codepage number
        // Check lowercase aliases against our collected lists
        if (shiftJisAliases.contains(charsetName.toLowerCase()) == true) {
            // The lists are tried in this order, so an alias present in two lists takes the first
            // one's number. The method always returns 0.
            codePage = 932;
        } else if (gb18030Aliases.contains(charsetName.toLowerCase()) == true) {
            codePage = 936;
        } else if (big5Aliases.contains(charsetName.toLowerCase()) == true) {
            codePage = 950;
        } else if (eucKrAliases.contains(charsetName.toLowerCase()) == true) {
            codePage = 949;
        } else {
            codePage = 0;
        }

        return 0;
    }

    /**
     * Gets the left margin of the printer.
     *
     * @return The left margin value
     */
    @Override
    public final int getLeftMargin() {
        return super.getLeftMargin();
    }

    /**
     * Sends the ESC |nuF sequence for the given non-negative value.
     *
     * @return Error code (0=success, 1101 on a negative value)
     */
    public final int scaleToPrinter(int scaleMode) throws PrinterException2 {
        String tempScaleCmd;
        String scaleCmd;

        // Validate input
        if (0 <= scaleMode) {
            // Build the command string
            tempScaleCmd = new String("");
            // For example 3 gives ESC followed by "|3uF"; 0 is accepted.
            scaleCmd = tempScaleCmd + "\u001b" + String.format("|%duF", scaleMode);

            // Send command to printer; a printer exception propagates to the caller
            try {
                sendText(scaleCmd);
                return 0;
            } catch (PrinterException2 e) {
                throw sneakyThrow(e);
            }
        }

        return 1101;
    }

    /**
     * Sends ESC J followed by the command for the given number.
     *
     * @param pageSection Number from 1 to 20
     * @return Error code (0=success, 1101 on invalid parameters)
     */
    public final int selectBitmapSlot(int pageSection) throws PrinterException2 {
        int ret = 0;

        // Validate range
        if (pageSection <= 0 || pageSection > 20) {
            return 1101;
        }

        ByteBuilder bb = new ByteBuilder();

        // Start with ESC J 0
        byte[] init = new byte[3];
        init[0] = 0x1B;
        init[1] = 0x4A;
        bb.addBytes(init);

        // printMode comes from configureModel, 1 or 2, so the bytes depend on the connected model.
        bb.addBytes(EscPosCommands.setBarcodeDensity(pageSection, printMode));

        // Send or buffer based on buffering state
        if (transactionMode) {
            transactionBuffer.add(bb.toByteArray());
            addPrintDelay(7, 1);
        } else {
            writeBytes(null, bb.toByteArray());
        }

        return ret;
    }

    /**
     * Returns the last queried status masked with the given bits.
     *
     * @param maskValue The mask value to test
     * @return Result of bitwise AND operation
     */
    public final int maskStatus(int maskValue) {
        // statusBits keeps the last good value after a failed readBufferSize.
        int result = statusBits & maskValue;
        return result;
    }

    /**
     * Closes the port.
     *
     * @return Error code (0=success)
     */
    public final int flushPageBuffer() {
        // Only closes the port; pageBuffer and transactionBuffer are not touched here.
        closePort();
        return 0;
    }

    /**
     * Sets the print width.
     *
     * @param width Width, must be positive
     * @throws PrinterException2 if the width is not positive
     */
    public final void setPrintWidth(int width) throws PrinterException2 {
        if (width <= 0) {
            throw new PrinterException2(106);
        }
        // The next connect sets lineWidth again in configureModel.
        lineWidth = width;
        pageSize[0] = lineWidth;
    }

    /**
     * Queries the printer status and stores it.
     *
     * @return Error code (0=success, 1104 on communication error)
     */
    public final int readBufferSize() {
        int ret = 0;

        // Query printer status
        try {
            // On failure the assignment is skipped, so statusBits keeps its previous value; every
            // exception becomes 1104.
            statusBits = queryStatus();
        } catch (Exception e) {
            return 1104;
        }

        return ret;
    }

    /**
     * Returns bits 0xB0 of the last queried status.
     *
     * @return Device status value
     */
    public final int readDeviceStatus() {
        // 0xB0 keeps 16, 32 and 128 from the DLE EOT 2 query and drops 0x02 and 4; e.g. 18 gives
        // 16.
        int perfStatus = statusBits & 0xB0;
        return perfStatus;
    }

    // ──── Driver API: Printer calls these names; each runs the base printer's operation ────

    /** Clears the buffered output and resets the printer (buffers, page mode, rotation). */
    public final void clearOutput() throws PrinterException2 {
        resetPrinter();
    }

    /** Adds the page-mode print area command to the page buffer. */
    public final void clearPrintArea() throws PrinterException2 {
        sendPrintWindow();
    }

    /** Opens the page-mode settings after a connect. */
    public final void initPrinter() throws PrinterException2 {
        open();
    }

    /** Prints text, which may carry ESC | sequences. */
    public final void printNormal(String data) throws PrinterException2 {
        sendText(data);
    }

    /** Map mode 1 to 4 (dots, twips, English, metric). */
    public final int getMapMode() throws PrinterException2 {
        return getScaleFactor();
    }

    public final void setMapMode(int mapMode) throws PrinterException2 {
        setScaleFactor(mapMode);
    }

    /** Page size as "width,height", "" before initPrinter. */
    public final String getPageModeArea() throws PrinterException2 {
        return getPageSize();
    }

    public final int getPageModeDescriptor() throws PrinterException2 {
        return getPrinterStyle();
    }

    public final int getPageModeHorizontalPosition() throws PrinterException2 {
        return getHorizontalOffset();
    }

    public final void setPageModeHorizontalPosition(int position) throws PrinterException2 {
        setHorizontalOffset(position);
    }

    /** Print area as "x,y,width,height". */
    public final String getPageModePrintArea() throws PrinterException2 {
        return getPrintWindow();
    }

    public final void setPageModePrintArea(String area) throws PrinterException2 {
        setPrintWindow(area);
    }

    /** Print direction 1 to 4. */
    public final int getPageModePrintDirection() throws PrinterException2 {
        return getCopyCount();
    }

    public final void setPageModePrintDirection(int direction) throws PrinterException2 {
        setCopyCount(direction);
    }

    /** The page-mode station, 2 once initPrinter has run. */
    public final int getPageModeStation() throws PrinterException2 {
        return getConnectionState();
    }

    public final int getPageModeVerticalPosition() throws PrinterException2 {
        return getDensity();
    }

    public final void setPageModeVerticalPosition(int position) throws PrinterException2 {
        setDensity(position);
    }

    public final int getRecLineSpacing() throws PrinterException2 {
        return getLineSpacing();
    }

    public final void setRecLineSpacing(int spacing) throws PrinterException2 {
        setLineSpacing(spacing);
    }

    public final int getRecLineWidth() throws PrinterException2 {
        return getLeftMargin();
    }

    /** Mark feed: 2 feeds to the next mark (GS FF), 8 prints the page buffer (FF). */
    public final void markFeed(int type) throws PrinterException2 {
        formFeed(type);
    }

    /** Page mode control: 1 enters, 2 prints and stays, 3 prints and leaves, 4 cancels. */
    public final void pageModePrint(int control) throws PrinterException2 {
        setLayoutMode(control);
    }

    /** Transaction control: 11 starts buffering, 12 prints the buffered data. */
    public final void transactionPrint(int control) throws PrinterException2 {
        setBufferMode(control);
    }

    /**
     * Rotation 1 (normal), 257 (right), 258 (left) or 259 (upside down); 0x1000 also rotates
     * barcodes and 0x2000 bitmaps.
     */
    public final void rotatePrint(int rotation) throws PrinterException2 {
        setRotation(rotation);
    }

    public final void printBarCode(String data, int symbology, int height, int width, int alignment,
                                   int textPosition) throws PrinterException2 {
        printBarcode(data, symbology, height, width, alignment, textPosition);
    }

    /** GS1 DataBar stacked symbols (133, 134, 137) with module width and height. */
    public final void printGS1DataBarStacked(String data, int symbology, int height, int width,
                                             int alignment) throws PrinterException2 {
        printSizedBarcode(data, symbology, width, height, alignment);
    }

    /** PDF417 (GS ( k 48): columns, rows, module width, row height and error correction level. */
    public final void printPDF417(String data, int moduleWidth, int rowHeight, int columns, int rows,
                                  int ecLevel, int alignment) throws PrinterException2 {
        printQrCode(data, columns, rows, moduleWidth, rowHeight, ecLevel, alignment);
    }

    /** QR Code (GS ( k 49) with module size and error correction level. */
    public final void printQRCode(String data, int moduleSize, int ecLevel, int alignment) throws PrinterException2 {
        printPdf417(data, moduleSize, ecLevel, alignment);
    }

    /** Sends raw bytes, or queues them while buffering. */
    public final int sendData(byte[] data) throws PrinterException2 {
        return reverseBits(data);
    }

    /** Stores bitmap number 1 to 20 in the printer; an empty file name deletes it. */
    public final void setNVBitmap(int number, String fileName, int width, int mode, boolean halftone)
            throws PrinterException2 {
        uploadBitmap(number, fileName, width, mode, halftone);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the compiler accepts the undeclared
        // checked exception. The method never returns; the return type only lets callers write
        // "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
