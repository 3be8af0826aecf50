/*
 * Validates barcode data and assembles the command bytes a printer needs to print one-dimensional
 * barcodes and two-dimensional symbols. buildBarcodeCommand checks the print settings and passes
 * the data to a per-symbology encoder, which rejects unsupported bytes and may count special
 * characters or codewords into instance fields. computeModules then turns those counts into rows,
 * and the header and data are appended. buildPdf417Command and buildQrCommand are static byte
 * assemblers, while buildSymbolCommand and some barcode types are refused unless the constructor's
 * enabled flag is true. readSize is the only method that uses the UsbPrinter: it sends a symbol,
 * polls the reply for up to five seconds and stores the two parsed numbers in rows and columns for
 * getRows and getColumns. specialCount, codewordCount, rows, columns and header live on the
 * instance, so each call overwrites what the previous call left there.
 */
package com.norvazo.barcode;

import com.norvazo.device.DeviceException;
import com.norvazo.device.UsbPrinter;
import com.norvazo.pos.exception.PrinterException2;

/**
 * This class allows easier access the Citizen barcode printing commands.
 */
public final class BarcodeEncoder
{
    /*
     * Barcode width tables
     */
    private static int[] itfBaseWidths = {};

    /**
     * Per-digit width for ITF; buildBarcodeCommand reads it together with itfBaseWidths at the
     * same index as base plus step times the digit count.
     */
    private static int[] itfStepWidths = {};

    /**
     * Codabar width per special character ('A' to 'D', ':', '/', '.', '+'); computeModules weights
     * it by specialCount.
     */
    private static int[] codabarSpecialWidths = {};

    /**
     * Codabar width per ordinary character, weighted in computeModules by dataLength minus
     * specialCount.
     */
    private static int[] codabarDigitWidths = {};

    /**
     * CODE39 width per character; buildBarcodeCommand multiplies it by the data length plus 2.
     */
    private static int[] code39Widths = {};

    /*
     * CODE128 code sets
     */
    private static int codeSetA = 1;   // A
    
    /**
     * While set B is active, plain bytes 0x00 to 0x1F are rejected, and set B is the only set that
     * accepts a doubled '{' escape.
     */
    private static int codeSetB = 2;   // B
    
    /**
     * While set C is active, plain bytes from 100 up to 0x7F are rejected, and the {2, {3 and {4
     * escapes are refused.
     */
    private static int codeSetC = 3;   // C
    
    /**
     * Entered from codeSetA by a {S escape; the one character that follows is checked like set B
     * (control bytes 0x00 to 0x1F rejected), then the state returns to codeSetA.
     */
    private static int shiftToA = 4;   // A to B
    
    /**
     * Entered from codeSetB by a {S escape; the one character that follows is checked like set A
     * (0x60 to 0x7F rejected), then the state returns to codeSetB.
     */
    private static int shiftToB = 5;   // B to A

    /**
     * Runs once when the class loads and replaces the empty tables above, so every instance reads
     * the same arrays.
     */
    static
    {
        byte[] codeSetOrder = new byte[3];
        codeSetOrder[0] = 2;
        codeSetOrder[1] = 1;

        int[] baseWidthsA = { 17, 26, 34, 43, 52 };
        int[] stepWidthsA = { 16, 25, 32, 41, 50 };
        // Each stored table holds six entries; the width loops start at index 1, so they never
        // read index 0.
        itfBaseWidths = new int[] { 9, 17, 26, 34, 43, 52 };
        itfStepWidths = new int[] { 9, 16, 25, 32, 41, 50 };
        int[] stepWidthsC = { 25, 39, 50, 64, 78 };
        int[] baseWidthsC = { 22, 34, 44, 56, 68 };
        codabarSpecialWidths = new int[] { 14, 25, 39, 50, 64, 78 };
        codabarDigitWidths = new int[] { 12, 22, 34, 44, 56, 68 };
        int[] baseWidthsE = { 29, 45, 58, 74, 90 };
        code39Widths = new int[] { 16, 29, 45, 58, 74, 90 };
    }
    
    /**
     * Printer connection used only by readSize, to send the symbol and read back the size reply.
     */
    private UsbPrinter port = null;

    /**
     * Template for the 1D print command: 0x1D 'k', then the symbology letter and a single
     * data-length byte, which buildBarcodeCommand overwrites at indexes 2 and 3 on every call
     * before appending the array.
     */
    private byte[] header = { 0x1D, 0x6B, 0x00, 0x00 };

    /**
     * Starts at 0; set by computeModules during buildBarcodeCommand for the types it handles, and
     * overwritten by readSize.
     */
    private int rows = 0;

    /**
     * Only readSize writes this, so it stays 0 until a size reply has been parsed.
     */
    private int columns = 0;

    /**
     * Reset to 0 and then counted by encodeCodabar, encodeCode93 and encodeCode49; computeModules
     * reads it for types 107 and 109, so the matching encoder must run first in the same call.
     */
    private int specialCount = 0;

    /**
     * Reset and counted by encodeCode128, then read by computeModules for type 110.
     */
    private int codewordCount = 0;
    
    /**
     * When false, buildSymbolCommand and buildBarcodeCommand's cases 131, 132, 135 and 136 throw
     * PrinterException2 106 before encoding anything.
     */
    private boolean enabled = false;

    /**
     * Create a new BarcodeEncoder instance
     * 
     * @param port
     */
    public BarcodeEncoder(UsbPrinter port, boolean enabled)
    {
        // The port is kept only for readSize; the build methods work without it.
        this.port = port;
        this.enabled = enabled;
    }

    /**
     * Stores in rows a width figure derived from the type, the module width and the encoded
     * length. Types without a case, including 131 to 136, leave rows unchanged. For type 106 with
     * 10 digits at width 2, rows = (10 + 1) × 9 × 2 = 198. The returned index changes only for
     * type 107, and buildBarcodeCommand ignores it.
     */
    private int computeModules(int type, int width, int dataLength)
    {
        int index = 0;

        switch (type)
        {
            case 101:
                rows = width * 96;

                break;

            case 102:
                rows = width * 54;

                break;

            case 103:
                rows = width * 68;

                break;

            case 104:
                rows = width * 96;

                break;

            case 106:
                rows = (dataLength + 1) * 9 * width;

                break;

            // Looks for the first index whose weighted width exceeds width. For non-empty data the
            // first pass already does, because the index-1 entries 25 and 22 exceed any width from
            // 2 to 6, so index stops at 1 and becomes 4.
            case 107:
                for (index = 1; index < 9; index++)
                {
                    if (((codabarSpecialWidths[index] * specialCount) +
                            (codabarDigitWidths[index] * (dataLength - specialCount))) > width)
                    {
                        break;
                    }
                }

                index += 3;

                // Both kinds of character use 12 here, so rows is dataLength × 12 × width; 6
                // characters at width 2 give 144.
                rows = (specialCount * 12 + (dataLength - specialCount) * 12) *
                        width;

                break;

            case 108:
                // Adds 2 to the length; 5 characters at width 3 give (5 + 2) × 15 × 3 = 315.
                rows = (dataLength + 2) * 15 * width;

                break;

            case 109:
                // Ordinary characters cost 9 and specials cost 20, plus two extra characters and
                // 20. With 10 characters, 2 of them special, at width 2: ((8 + 2) × 9 + 20 + 40) ×
                // 2 = 300.
                rows = ((dataLength - specialCount + 2) * 9 + 20 +
                        (specialCount * 20)) * width;

                break;

            case 110:
                // Uses the codeword total from encodeCode128 rather than the byte count; 3
                // codewords at width 2 give (36 + 24) × 2 = 120.
                rows = (codewordCount * 12 + 24) * width;

                break;

            default:
                break;
        }

        return (index);
    }

    /**
     * Returns the bytes of data unchanged when every byte is an ASCII digit, and throws 106
     * otherwise. An empty string yields an empty array, so callers enforce the required lengths.
     * The method is static, so it leaves specialCount at its earlier value.
     */
    private static byte[] encodeNumeric(String data)
            throws PrinterException2
    {
        ByteBuilder buffer = new ByteBuilder();
        ByteBuilder sdata = new ByteBuilder();

        sdata.addString(data);

        byte[] b = sdata.toByteArray();

        for (int i = 0; i < b.length; i++)
        {
            if ((b[i] < '0') || (b[i] > '9'))
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            buffer.addByte(b[i]);
        }

        return (buffer.toByteArray());
    }

    /**
     * Copies digits, 'A' to 'D', ':', '/', '.', '+', '$' and '-' unchanged. The letters and the
     * four marks ':', '/', '.', '+' count into specialCount, while '$' and '-' count as ordinary;
     * for "A123+B" specialCount ends at 3.
     */
    private byte[] encodeCodabar(String data) throws PrinterException2
    {
        ByteBuilder buffer = new ByteBuilder();
        ByteBuilder sdata = new ByteBuilder();

        sdata.addString(data);

        byte[] b = sdata.toByteArray();

        specialCount = 0;

        for (int i = 0; i < b.length; i++)
        {
            if ((b[i] >= '0') && (b[i] <= '9'))
            {
                buffer.addByte(b[i]);
            }
            else if ((b[i] >= 'A') && (b[i] <= 'D'))
            {
                buffer.addByte(b[i]);

                specialCount++;
            }
            else
            {
                switch (b[i])
                {
                    case ':':
                    case '/':
                    case '.':
                    case '+':
                        buffer.addByte(b[i]);

                        specialCount++;

                        break;

                    case '$':
                    case '-':
                        buffer.addByte(b[i]);

                        break;

                    default:
                        throw new PrinterException2(106,
                                                   "Not all characters in data are supported by symbology");
                }
            }
        }

        // Longer data cannot fit, because buildBarcodeCommand writes the length into a single
        // header byte.
        if (buffer.length > 0xFF)
        {
            throw new PrinterException2(106,
                                       "Not all characters in data are supported by symbology");
        }

        return (buffer.toByteArray());
    }

    /**
     * Accepts '-' through '9', which covers '-', '.', '/' and the digits, and also 'A' to 'Z',
     * space, '$', '%' and '+'; lowercase letters are rejected. The method is static, so
     * specialCount is left as it was.
     */
    private static byte[] encodeCode39(String data) throws PrinterException2
    {
        ByteBuilder buffer = new ByteBuilder();
        ByteBuilder sdata = new ByteBuilder();

        sdata.addString(data);

        byte[] b = sdata.toByteArray();

        for (int i = 0; i < b.length; i++)
        {
            if (((b[i] >= '-') && (b[i] <= '9')) ||
                    ((b[i] >= 'A') && (b[i] <= 'Z')))
            {
                buffer.addByte(b[i]);
            }
            else
            {
                switch (b[i])
                {
                    case ' ':
                    case '$':
                    case '%':
                    case '+':
                        buffer.addByte(b[i]);

                        break;

                    default:
                        throw new PrinterException2(106,
                                                   "Not all characters in data are supported by symbology");
                }
            }
        }

        // Same one-byte length limit as in encodeCodabar.
        if (buffer.length > 0xFF)
        {
            throw new PrinterException2(106,
                                       "Not all characters in data are supported by symbology");
        }

        return (buffer.toByteArray());
    }

    /**
     * Accepts any 7-bit byte and counts into specialCount every byte that is not a digit, 'A' to
     * 'Z', space, '$', '%', '+', '-', '.' or '/'; for "AB,c" the comma and the lowercase 'c' give
     * 2.
     */
    private byte[] encodeCode93(String data) throws PrinterException2
    {
        ByteBuilder buffer = new ByteBuilder();
        ByteBuilder sdata = new ByteBuilder();

        sdata.addString(data);

        byte[] b = sdata.toByteArray();

        specialCount = 0;

        for (int i = 0; i < b.length; i++)
        {
            // Java bytes are signed, so bytes 0x80 to 0xFF arrive negative and the < 0x00 test
            // rejects them.
            if ((b[i] < 0x00) || (b[i] > 0x7F))
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            buffer.addByte(b[i]);

            if ((b[i] >= 0x00) && (b[i] <= 0x1F))
            {
                specialCount++;
            }
            else if ((b[i] >= '!') &&
                    (b[i] <= '#'))
            {
                specialCount++;
            }
            else if ((b[i] >= '&') && (b[i] <= '*'))
            {
                specialCount++;
            }
            else if (b[i] == ',')
            {
                specialCount++;
            }
            else if ((b[i] >= ':') && (b[i] <= '@'))
            {
                specialCount++;
            }
            else if ((b[i] >= '[') &&
                    (b[i] <= 0x7F))
            {
                specialCount++;
            }
        }

        if (buffer.length > 0xFF)
        {
            throw new PrinterException2(106,
                                       "Not all characters in data are supported by symbology");
        }

        return (buffer.toByteArray());
    }

    /**
     * Checks data written with '{' escapes and counts codewords into codewordCount, but copies
     * every byte, escapes included, to the result unchanged. '{' plus A, B or C selects a set, {S
     * shifts one character out of set A or B, {1 is allowed in any set, {2 to {4 in any set but C,
     * and {{ only in set B. For "{BAb", {B counts 1 and 'A' and 'b' one each, so codewordCount is
     * 3.
     */
    private byte[] encodeCode128(String data) throws PrinterException2
    {
        ByteBuilder buffer = new ByteBuilder();
        ByteBuilder sdata = new ByteBuilder();

        sdata.addString(data);

        byte[] b = sdata.toByteArray();

        // At least two bytes are required, so a single character is rejected even when it is
        // valid.
        if (b.length < 2)
        {
            throw new PrinterException2(106,
                                       "Not all characters in data are supported by symbology");
        }

        // Data that starts with '{' must open with a code set escape, so {1 or {S cannot come
        // first.
        if (b[0] == '{')
        {
            if (!((b[1] == 'A') || (b[1] == 'B') || (b[1] == 'C')))
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }
        }

        codewordCount = 0;

        // 0 matches none of the set constants, so plain bytes before the first set escape pass
        // without a range check.
        int currentCodeSet = 0;

        // True while the previous byte was an unescaped '{'; the next byte is then read as an
        // escape letter.
        boolean escapeWasUsed = false;

        for (int i = 0; i < b.length; i++)
        {
            if ((b[i] < 0x00) || (b[i] > 0x7F))
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            buffer.addByte(b[i]);

            if (escapeWasUsed)
            {
                if (b[i] == 'A')
                {
                    // Selecting the set that is already active is an error; the B and C branches
                    // below follow the same rule.
                    if (currentCodeSet == codeSetA)
                    {
                        throw new PrinterException2(106,
                                                   "Not all characters in data are supported by symbology");
                    }

                    currentCodeSet = codeSetA;

                    codewordCount++;
                    escapeWasUsed = false;

                    continue;
                }
                else if (b[i] == 'B')
                {
                    if (currentCodeSet == codeSetB)
                    {
                        throw new PrinterException2(106,
                                                   "Not all characters in data are supported by symbology");
                    }

                    currentCodeSet = codeSetB;

                    codewordCount++;
                    escapeWasUsed = false;

                    continue;
                }
                else if (b[i] == 'C')
                {
                    if (currentCodeSet == codeSetC)
                    {
                        throw new PrinterException2(106,
                                                   "Not all characters in data are supported by symbology");
                    }

                    currentCodeSet = codeSetC;

                    codewordCount++;
                    escapeWasUsed = false;

                    continue;
                }
                else if (b[i] == 'S')
                {
                    // {S only records the one-character shift here. Execution then falls through
                    // to the second 'S' branch below, which counts the codeword. From set C, or
                    // before any set is chosen, it throws here.
                    if (currentCodeSet == codeSetA)
                    {
                        currentCodeSet = shiftToA;
                    }
                    else if (currentCodeSet == codeSetB)
                    {
                        currentCodeSet = shiftToB;
                    }
                    else
                    {
                        throw new PrinterException2(106,
                                                   "Not all characters in data are supported by symbology");
                    }
                }

                // {1 adds a codeword in every set, including set C and before any set is chosen.
                if (b[i] == '1')
                {
                    codewordCount++;
                    escapeWasUsed = false;

                    continue;
                }
                else if ((b[i] >= '2') && (b[i] <= '4'))
                {
                    if (currentCodeSet == codeSetC)
                    {
                        throw new PrinterException2(106,
                                                   "Not all characters in data are supported by symbology");
                    }

                    codewordCount++;
                    escapeWasUsed = false;

                    continue;
                }
                else if (b[i] == 'S')
                {
                    if (currentCodeSet == codeSetC)
                    {
                        throw new PrinterException2(106,
                                                   "Not all characters in data are supported by symbology");
                    }

                    codewordCount++;
                    escapeWasUsed = false;

                    continue;
                }
                else if (b[i] == '{')
                {
                    if (currentCodeSet != codeSetB)
                    {
                        throw new PrinterException2(106,
                                                   "Not all characters in data are supported by symbology");
                    }
                }
                else
                {
                    // Any other escape letter is rejected.
                    throw new PrinterException2(106,
                                               "Not all characters in data are supported by symbology");
                }
            }
            else
            {
                if (b[i] == '{')
                {
                    // The '{' itself adds no codeword; the byte that follows decides what the
                    // escape means.
                    escapeWasUsed = true;

                    continue;
                }

                // Set A, and the single character after a shift out of set B, reject 0x60 to 0x7F.
                if (((currentCodeSet == codeSetA) ||
                        (currentCodeSet == shiftToB)) && (b[i] >= 0x60) &&
                        (b[i] <= 0x7F))
                {
                    throw new PrinterException2(106,
                                               "Not all characters in data are supported by symbology");
                }

                // Set B, and the single character after a shift out of set A, reject the control
                // bytes 0x00 to 0x1F.
                if (((currentCodeSet == codeSetB) ||
                        (currentCodeSet == shiftToA)) && (b[i] >= 0x00) &&
                        (b[i] <= 0x1F))
                {
                    throw new PrinterException2(106,
                                               "Not all characters in data are supported by symbology");
                }

                // Set C rejects bytes from 100 up; each byte it accepts still counts as one
                // codeword.
                if ((currentCodeSet == codeSetC) &&
                        (b[i] >= 100) && (b[i] <= 0x7F))
                {
                    throw new PrinterException2(106,
                                               "Not all characters in data are supported by symbology");
                }

                codewordCount++;

                // A shift lasts for one character, after which the state returns to the set it was
                // taken from.
                if (currentCodeSet == shiftToA)
                {
                    currentCodeSet = codeSetA;
                    escapeWasUsed = false;
                    continue;
                }
                else if (currentCodeSet == shiftToB)
                {
                    currentCodeSet = codeSetB;
                    escapeWasUsed = false;
                    continue;
                }
            }

            // Reached after a plain byte in a normal set or after {{, so the escape state never
            // lasts past one byte.
            escapeWasUsed = false;
        }

        if (buffer.length > 0xFF)
        {
            throw new PrinterException2(106,
                                       "Not all characters in data are supported by symbology");
        }

        return (buffer.toByteArray());
    }

    /**
     * Uses the same acceptance and specialCount rules as encodeCode93, plus a minimum length of 2
     * checked after the loop, so a single valid byte is rejected.
     */
    private byte[] encodeCode49(String data) throws PrinterException2
    {
        ByteBuilder buffer = new ByteBuilder();
        ByteBuilder sdata = new ByteBuilder();

        sdata.addString(data);

        byte[] b = sdata.toByteArray();

        specialCount = 0;

        for (int i = 0; i < b.length; i++)
        {
            if ((b[i] < 0x00) || (b[i] > 0x7F))
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            buffer.addByte(b[i]);

            if ((b[i] >= 0x00) && (b[i] <= 0x1F))
            {
                specialCount++;
            }
            else if ((b[i] >= '!') &&
                    (b[i] <= '#'))
            {
                specialCount++;
            }
            else if ((b[i] >= '&') && (b[i] <= '*'))
            {
                specialCount++;
            }
            else if (b[i] == ',')
            {
                specialCount++;
            }
            else if ((b[i] >= ':') && (b[i] <= '@'))
            {
                specialCount++;
            }
            else if ((b[i] >= '[') &&
                    (b[i] <= 0x7F))
            {
                specialCount++;
            }
        }

        if ((buffer.length < 2) || (buffer.length > 0xFF))
        {
            throw new PrinterException2(106,
                                       "Not all characters in data are supported by symbology");
        }

        return (buffer.toByteArray());
    }

    /**
     * Assembles four sub-commands in order: store the data under function '1', set module width
     * 'C', set level 'E', then print 'Q'. The store command's two count bytes hold length + 3, low
     * byte first, which covers the '1', 'P', '0' bytes before the data; length 300 gives 303, sent
     * as 47 and 1. The whole data array is appended whatever the length, so callers must pass
     * length equal to data.length for the count to match.
     */
    public static byte[] buildPdf417Command(byte[] data,
                                           int length,
                                           int imoduleWidth,
                                           int iecLevel)
            throws PrinterException2
    {
        ByteBuilder buffer = new ByteBuilder();

        // Module width must be 1 to 16 and the level byte 0x30 to 0x33; both are sent as single
        // bytes.
        if ((imoduleWidth <= 0) || (imoduleWidth > 16))
        {
            throw new PrinterException2(106,
                                       "Invalid Barcode Width specified");
        }

        if ((iecLevel < 0x30) || (0x33 < iecLevel))
        {
            throw new PrinterException2(106,
                                       "Invalid Barcode ECLevel specified");
        }

        buffer.addBytes(new byte[] { 0x1D, '(', 'k',
                (byte) ((length + 3) % 256),
                (byte) ((length + 3) / 256), '1', 'P', '0' });
        buffer.addBytes(data);

        // Each setting sub-command has a count of 3, for the three bytes after the count: '1', the
        // letter and the value.
        byte[] bdigit = new byte[] { 0x1D, '(', 'k', 0x03, 0x00, '1',
                'C', (byte) imoduleWidth };
        buffer.addBytes(bdigit);

        bdigit = new byte[] { 0x1D, '(', 'k', 0x03, 0x00, '1',
                'E', (byte) iecLevel };
        buffer.addBytes(bdigit);

        bdigit = new byte[] { 0x1D, '(', 'k', 0x03, 0x00, '1',
                'Q', '0' };
        buffer.addBytes(bdigit);

        return (buffer.toByteArray());
    }

    /**
     * Follows the same pattern as buildPdf417Command under function '0': store the data, send
     * settings 'A' to 'F', then the 'Q' print command. Each setting is validated first and no
     * instance state is touched. istep accepts 0 or 3 to 90, module width and step height accept 2
     * to 8, and the level byte accepts 0x30 to 0x38.
     */
    public static byte[] buildQrCommand(byte[] data,
                                       int length,
                                       int idigit,
                                       int istep,
                                       int imoduleWidth,
                                       int istepHeight,
                                       int iecLevel)
            throws PrinterException2
    {
        ByteBuilder buffer = new ByteBuilder();

        if ((idigit < 0) || (30 < idigit))
        {
            throw new PrinterException2(106,
                                       "Invalid Barcode Digits specified");
        }

        if ((istep != 0) && ((istep < 3) || (90 < istep)))
        {
            throw new PrinterException2(106,
                                       "Invalid Barcode Steps specified");
        }

        if ((imoduleWidth < 2) || (8 < imoduleWidth))
        {
            throw new PrinterException2(106,
                                       "Invalid Barcode ImoduleWidth specified");
        }

        if ((istepHeight < 2) || (8 < istepHeight))
        {
            throw new PrinterException2(106,
                                       "Invalid Barcode StepHeight specified");
        }

        if ((iecLevel < 0x30) || (0x38 < iecLevel))
        {
            throw new PrinterException2(106,
                                       "Invalid Barcode ECLevel specified");
        }

        buffer.addBytes(new byte[] { 0x1D, '(', 'k',
                (byte) ((length + 3) % 256),
                (byte) ((length + 3) / 256), '0', 'P', '0' });
        buffer.addBytes(data);

        byte[] bdigit = new byte[] { 0x1D, '(', 'k', 0x03, 0x00, '0',
                'A', (byte) idigit };
        buffer.addBytes(bdigit);

        byte[] bstep = new byte[] { 0x1D, '(', 'k', 0x03, 0x00, '0',
                'B', (byte) istep };
        buffer.addBytes(bstep);

        byte[] bmodwid = new byte[] { 0x1D, '(', 'k', 0x03, 0x00, '0',
                'C', (byte) imoduleWidth };
        buffer.addBytes(bmodwid);

        byte[] bstephei = new byte[] { 0x1D, '(', 'k', 0x03, 0x00, '0',
                'D', (byte) istepHeight };
        buffer.addBytes(bstephei);

        // This sub-command carries an extra '0' before the level byte, so its count is 4 instead
        // of 3.
        byte[] becc = new byte[] { 0x1D, '(', 'k', 0x04, 0x00, '0',
                'E', '0', (byte) iecLevel };
        buffer.addBytes(becc);

        // The 'F' setting is always sent with value 0x00.
        byte[] btail = new byte[] { 0x1D, '(', 'k', 0x03, 0x00, '0',
                'F', 0x00 };
        buffer.addBytes(btail);

        btail = new byte[] { 0x1D, '(', 'k', 0x03, 0x00, '0', 'Q', '0' };
        buffer.addBytes(btail);

        return (buffer.toByteArray());
    }

    /**
     * Returns the value from whichever ran last, computeModules or readSize; it is 0 before either
     * has run.
     */
    public final int getRows()
    {
        return rows;
    }

    /**
     * Sends the symbol to the printer and reads back its size.
     */
    public final void readSize(byte[] data, int length, int moduleWidth)
            throws PrinterException2
    {
        // Builds the store command with the same length + 3 count as buildPdf417Command and
        // appends a 16-byte block of four 4-byte sub-command slots (slot 1 sets module width 'C',
        // slot 3 holds the 'R' request). It sends the command, then reads until a marker pair
        // followed by a NUL-terminated answer arrives. The two decimal numbers in that answer
        // become rows and columns.
        ByteBuilder buf = new ByteBuilder();
        // 0xffff means no marker has been accepted yet; it is reset before each scan.
        int wStrIndex = 0xffff;
        byte[] byFunc = new byte[] {};
        byte[] byModuleSize = new byte[] { 0x00, '1', 'C',
                (byte) moduleWidth };
        byte[] byAreaSize = new byte[] {};
        byte[] byPrint = new byte[] { 0x00, '1', 'R', '0' };
        byte[] byCommand = new byte[4 * 4];
        // The reply is gathered here, 64 bytes at most.
        byte[] byRcv = new byte[64];

        buf.addBytes(new byte[] { 0x1D, '(', 'k',
                (byte) ((length + 3) % 256),
                (byte) ((length + 3) / 256), '1', 'P', '0' });
        buf.addBytes(data);

        System.arraycopy(byFunc, 0, byCommand, 0 * 4, 4);
        System.arraycopy(byModuleSize, 0, byCommand, 1 * 4, 4);
        System.arraycopy(byAreaSize, 0, byCommand, 2 * 4, 4);
        System.arraycopy(byPrint, 0, byCommand, 3 * 4, 4);

        buf.addBytes(byCommand);

        // The block starts after the 8-byte store header and the data, so length + 8 + 7 is the
        // value byte of slot 1; with length 10 that is 18 + 4 + 3 = 25.
        byte[] b = buf.toByteArray();
        // module size byte inside the appended command block
        b[length + 8 + 7] = (byte) moduleWidth;
        
        try
        {
            // A send failure is reported as PrinterException2 111 with an empty message.
            port.sendCommand(b);
        }
        catch (DeviceException e)
        {
            throw new PrinterException2(111, "");
        }

        // Five-second deadline, checked once per pass after a read and a scan that found no
        // accepted reply.
        long timeStamp = 5000L + System.currentTimeMillis();

        int byCount = 0;

        while (byCount < byRcv.length)
        {
            int iRcvCount;
            byte[] byTemp = new byte[64];
            try
            {
                iRcvCount = port.readBytes(byTemp, byTemp.length);
                // Received bytes are appended at byCount, so a reply split across several reads is
                // scanned as one.
                System.arraycopy(byTemp, 0, byRcv, byCount, iRcvCount);

            }
            catch (DeviceException e)
            {
                throw new PrinterException2(111, "");
            }

            byCount += iRcvCount;
            wStrIndex = 0xffff;
            int lastIndex = byCount - 1;
            // Sentinel after the received bytes: if no NUL has arrived, the terminator search
            // stops on this 0x7f and the check below rejects the reply.
            byRcv[byCount] = 0x7f;

            int i;

            // Stops at the first position where either marker pair starts, which leaves i there
            // for the terminator search.
            for (i = 0; i < lastIndex; i++)
            {
                if ((byRcv[i] == (byte) 0x37) &&
                        (byRcv[i + 1] == (byte) 0x36))
                {
                    wStrIndex = i;
                    break;
                }

                if ((byRcv[i] == (byte) 0x37) &&
                        (byRcv[i + 1] == (byte) 0x2f))
                {
                    wStrIndex = i;
                    break;
                }
            }

            if (wStrIndex != 0xffff)
            {
                // Widened by one so the last received byte is also searched for the NUL.
                lastIndex++;

                // the reply ends with '0' followed by a NUL byte
                while ((i < lastIndex) && (byRcv[i] != 0x00))
                {
                    i++;
                }

                // The reply is accepted only when a NUL was found and the byte before it is 0x30;
                // otherwise reading continues with more data.
                if (byRcv[i] != 0x00)
                {
                    wStrIndex = 0xffff;
                }
                else if (byRcv[i - 1] != (byte) 0x30)
                {
                    wStrIndex = 0xffff;
                }
            }

            if (wStrIndex != 0xffff)
            {
                break;
            }

            if (timeStamp - System.currentTimeMillis() < 0L)
            {
                throw new PrinterException2(112, "");
            }
        }

        // The loop also ends when 64 bytes have arrived without an accepted reply, and that case
        // is reported as 111.
        if (wStrIndex == 0xffff)
        {
            throw new PrinterException2(111, "");
        }

        // Skips the two marker bytes to reach the first number. For a reply of marker, "12,30" and
        // NUL, wX parses 12, one separator byte is skipped, and wY parses 30.
        wStrIndex += 2;

        // byPos and the loop index below are bytes, which is enough because byRcv has only 64
        // entries.
        byte byPos = (byte) wStrIndex;

        int wX = 0;

        for (; (byPos < byCount) && (byRcv[byPos] >= (byte) 0x30) &&
                ((byte) 0x39 >= byRcv[byPos]); byPos++)
        {
            wX = (wX * 10) + (byRcv[byPos] - (byte) 0x30);
        }

        int wY = 0;

        // Steps over the single separator byte between the two numbers.
        byPos++;

        for (byte i = byPos; (i < byCount) && (byRcv[i] >= 0x30) &&
                (0x39 >= byRcv[i]); i++)
        {
            wY = (wY * 10) + (byRcv[i] - 0x30);
        }

        // These replace any rows value set by computeModules.
        rows = wX;
        columns = wY;
    }

    /**
     * Builds a function-'3' symbol command: module width 'C', a 16-bit 'G' setting for symbology
     * 134 only, the store command with the symbology letter, then print 'Q'. It requires enabled.
     * Symbology 133 and 137 need exactly 13 digits, and 134 uses the encodeCode49 rules. The data
     * is encoded before idigit and istep are checked, so bad data is reported first, and rows is
     * not updated.
     */
    public final byte[] buildSymbolCommand(String data,
                                          int symbology,
                                          int idigit,
                                          int istep)
            throws PrinterException2
    {
        ByteBuilder buffer = new ByteBuilder();
        byte bcodenum;

        if (!enabled) {
            throw new PrinterException2(106);
        }

        byte[] b;

        switch (symbology)
        {
        case 133:
            b = encodeNumeric(data);

            if (b.length != 13)
            {
                throw new PrinterException2(106);
            }

            bcodenum = 'H';

            break;

        case 134:
            b = encodeCode49(data);
            bcodenum = 'L';

            break;

        case 137:
            b = encodeNumeric(data);

            if (b.length != 13)
            {
                throw new PrinterException2(106);
            }

            bcodenum = 'I';

            break;

        default:
            throw new PrinterException2(106);
        }

        // idigit from 2 to 8 becomes the module-width byte.
        if ((2 > idigit) || (idigit > 8))
        {
            throw new PrinterException2(106);
        }

        byte[] bmodwid = new byte[] { 0x1D, '(', 'k', 0x03, 0x00, '3',
                'C', (byte) idigit };
        buffer.addBytes(bmodwid);

        if (bcodenum == 'L')
        {
            // istep from 106 to 39528 is sent low byte first, so 1000 goes out as 232 and 3.
            if ((106 > istep) || (istep > 39528))
            {
                throw new PrinterException2(106);
            }

            byte[] bstephei = new byte[] { 0x1D, '(', 'k', 0x04, 0x00,
                    '3', 'G', (byte) (istep % 256),
                    (byte) (istep / 256) };
            buffer.addBytes(bstephei);
        }

        // The count is b.length + 4, for '3', 'P', '0' and the letter; 13 digits give 17 and 0.
        byte[] blen = new byte[] { 0x1D, '(', 'k',
                (byte) ((b.length + 4) % 256),
                (byte) ((b.length + 4) / 256), '3', 'P', '0',
                bcodenum };
        buffer.addBytes(blen);
        buffer.addBytes(b);

        byte[] btail = new byte[] { 0x1D, '(', 'k', 0x03, 0x00, '3',
                'Q', '0' };
        buffer.addBytes(btail);
        return (buffer.toByteArray());
    }

    /**
     * Emits the height 'h', width 'w', text position 'H' and font 'f' settings, each after its own
     * check. It then encodes the data per symbology, updates rows through computeModules, and
     * appends the header and data. Any failure throws PrinterException2 106 and the partly built
     * buffer is dropped. Every case limits the encoded data to 255 bytes, so the single header
     * length byte can hold it.
     */
    public final byte[] buildBarcodeCommand(String data,
                                           int symbology,
                                           int height,
                                           int width,
                                           int positionOfHri,
                                           int font)
            throws PrinterException2
    {
        ByteBuilder buffer = new ByteBuilder();
        byte bcodenum = 0;
        byte[] b;
        int columnSize;

        // Height from 1 to 255 is sent as one byte.
        if ((height <= 0) || (height > 0xFF))
        {
            throw new PrinterException2(106,
                                       "Invalid Barcode Height specified");
        }

        buffer.addBytes(new byte[] { 0x1D, 'h',
                new Integer(height).byteValue() });

        if ((width < 2) || (width > 6))
        {
            throw new PrinterException2(106,
                                       "Invalid Barcode Width specified");
        }

        buffer.addBytes(new byte[] { 0x1D, 'w',
                new Integer(width).byteValue() });

        // Checked modulo 0x30, so both 0 to 3 and 0x30 to 0x33 pass; for example 0x31 % 0x30 = 1.
        // Negative values give a negative remainder and fail. The value is sent as given, not
        // reduced.
        if ((positionOfHri % 0x30 < 0) || (positionOfHri % 0x30 > 3))
        {
            throw new PrinterException2(106,
                                       "Invalid Barcode text position specified");
        }

        buffer.addBytes(new byte[] { 0x1D, 'H',
                new Integer(positionOfHri).byteValue() });

        // Same modulo-0x30 rule as the text position.
        if ((font % 0x30) < 0 || ((font % 0x30) > 3))
        {
            throw new PrinterException2(106, "Invalid Font type specified");
        }

        buffer.addBytes(new byte[] { 0x1D, 'f',
                new Integer(font).byteValue() });

        switch (symbology)
        {
        case 101: // UPC-A
            b = encodeNumeric(data);

            if ((b.length < 11) || (b.length > 12))
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            bcodenum = 'A';
            break;

        case 102: // UPC-E
            // This check runs before encodeNumeric, so data must not be empty: an empty string
            // makes charAt throw StringIndexOutOfBoundsException.
            if (data.charAt(0) != '0')
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            b = encodeNumeric(data);

            if ((b.length < 11) || (b.length > 12))
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            bcodenum = 'B';
            break;

        case 103: // EAN8
            b = encodeNumeric(data);

            if ((b.length < 7) || (b.length > 8))
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            bcodenum = 'D';
            break;

        case 104: // EAN13
            b = encodeNumeric(data);

            if ((b.length < 12) || (b.length > 13))
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            bcodenum = 'C';
            break;

        case 106: // ITF
            b = encodeNumeric(data);

            // Requires an even digit count from 2 to 254.
            if ((b.length <= 0) || (b.length > 0xFF) ||
                    ((b.length % 2) == 1))
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            bcodenum = 'F';

            // width is at most 6 and itfBaseWidths[1] is 17, so the first pass already exceeds it
            // and the loop stops with columnSize at 1.
            for (columnSize = 1; columnSize < 9; columnSize++)
            {
                if ((itfBaseWidths[columnSize] +
                        (itfStepWidths[columnSize] * b.length)) > width)
                {
                    break;
                }
            }

            break;

        case 107: // CODABAR (NW-7)
            b = encodeCodabar(data);
            bcodenum = 'G';

            break;

        case 108: // CODE39
            b = encodeCode39(data);
            bcodenum = 'E';

            for (columnSize = 1; columnSize < 9; columnSize++)
            {
                // code39Widths[1] is 29, and 29 × (length + 2) exceeds any width from 2 to 6, so
                // this loop also stops at columnSize 1.
                if ((code39Widths[columnSize] * (b.length + 2)) > width)
                {
                    break;
                }
            }

            break;

        case 109: // CODE93
        {
            // encodeCode93 sets specialCount here, and computeModules reads it for type 109.
            b = encodeCode93(data);
            bcodenum = 'H';

            int fitCount = width / ((b.length - specialCount + 2) * 9 + 19 +
                    specialCount * 18);

            break;
        }

        case 110: // CODE128
            b = encodeCode128(data);
            bcodenum = 'I';

            break;

        case 131:
            // Cases 131, 132, 135 and 136 are gated by enabled. 131, 135 and 136 take exactly 13
            // digits, and 132 uses the encodeCode49 rules.
            if (!enabled) {
                throw new PrinterException2(106);
            }
            b = encodeNumeric(data);

            if (b.length != 13)
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            bcodenum = 'K';

            break;

        case 132:
            if (!enabled) {
                throw new PrinterException2(106);
            }
            b = encodeCode49(data);
            bcodenum = 'N';

            break;

        case 135:
            if (!enabled) {
                throw new PrinterException2(106);
            }
            b = encodeNumeric(data);

            if (b.length != 13)
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            bcodenum = 'L';

            break;

        case 136:
            if (!enabled) {
                throw new PrinterException2(106);
            }
            b = encodeNumeric(data);

            if (b.length != 13)
            {
                throw new PrinterException2(106,
                                           "Not all characters in data are supported by symbology");
            }

            bcodenum = 'M';

            break;

        default:
            throw new PrinterException2(106,
                                       "Symbology not supported");
        }

        // Must come after the encoder call, because types 107, 109 and 110 read specialCount or
        // codewordCount set there; the return value is not used.
        computeModules(symbology, width, b.length);

        // header is a shared field, so these two bytes are rewritten on every call before the
        // array is appended.
        header[2] = bcodenum;
        header[3] = (byte) b.length;

        buffer.addBytes(this.header);
        buffer.addBytes(b);

        return (buffer.toByteArray());
    }

    /**
     * Returns the second number parsed by readSize, or 0 until readSize has succeeded.
     */
    public final int getColumns()
    {
        return columns;
    }
}
