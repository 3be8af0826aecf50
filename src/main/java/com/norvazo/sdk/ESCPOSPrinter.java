/*
 * Exposes the printer operations of LoggedPrinter under this class name. Every method overrides
 * one superclass method and calls it with the same arguments, in the same order, returning its
 * result unchanged. No state is kept here and no argument is checked or converted. Return codes,
 * side effects and any rules on call order are therefore entirely those of the superclass.
 */
package com.norvazo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

import com.norvazo.log.LoggedPrinter;

/**
 * To change one operation, replace its single-line body. Every other method keeps forwarding as
 * before, since no method here calls another.
 */
public class ESCPOSPrinter extends LoggedPrinter {

    @Override
    public int clearOutput() {
        return super.clearOutput();
    }

    @Override
    public int clearPrintArea() {
        return super.clearPrintArea();
    }

    /**
     * The four connect overloads each forward to the superclass overload with the same parameter
     * list. The USB form takes a UsbDevice; the others take an address string, with data_size and
     * then paper_mode added in the longer forms.
     */
    @Override
    public int connect(int port, UsbDevice device) {
        return super.connect(port, device);
    }

    @Override
    public int connect(int port, String address) {
        return super.connect(port, address);
    }

    @Override
    public int connect(int port, String address, int data_size) {
        return super.connect(port, address, data_size);
    }

    @Override
    public int connect(int port, String address, int data_size, int paper_mode) {
        return super.connect(port, address, data_size, paper_mode);
    }

    @Override
    public int cutPaper(int type) {
        return super.cutPaper(type);
    }

    @Override
    public int disconnect() {
        return super.disconnect();
    }

    /**
     * getMapMode and getMapmode differ only in letter case but are separate methods. Each calls
     * the superclass method of its own exact name, so neither goes through the other.
     */
    @Override
    public int getMapMode() {
        return super.getMapMode();
    }

    @Override
    public int getMapmode() {
        return super.getMapmode();
    }

    /**
     * getPageModeArea and getPageModePrintArea are distinct calls even though both return a
     * String; each reaches only its own superclass counterpart.
     */
    @Override
    public String getPageModeArea() {
        return super.getPageModeArea();
    }

    @Override
    public int getPageModeDescriptor() {
        return super.getPageModeDescriptor();
    }

    @Override
    public int getPageModeHorizontalPosition() {
        return super.getPageModeHorizontalPosition();
    }

    @Override
    public String getPageModePrintArea() {
        return super.getPageModePrintArea();
    }

    @Override
    public int getPageModePrintDirection() {
        return super.getPageModePrintDirection();
    }

    @Override
    public int getPageModeStation() {
        return super.getPageModeStation();
    }

    @Override
    public int getPageModeVerticalPosition() {
        return super.getPageModeVerticalPosition();
    }

    @Override
    public int getRecLineSpacing() {
        return super.getRecLineSpacing();
    }

    @Override
    public int getRecLineWidth() {
        return super.getRecLineWidth();
    }

    /**
     * The version code and name come straight from the superclass; nothing here caches them.
     */
    @Override
    public int getVersionCode() {
        return super.getVersionCode();
    }

    @Override
    public String getVersionName() {
        return super.getVersionName();
    }

    @Override
    public int markFeed(int type) {
        return super.markFeed(type);
    }

    @Override
    public int openDrawer(int drawerNum, int pulseTime) {
        return super.openDrawer(drawerNum, pulseTime);
    }

    @Override
    public int pageModePrint(int control) {
        return super.pageModePrint(control);
    }

    /**
     * Six values pass through in declaration order, ending with nTextPosition.
     */
    @Override
    public int printBarCode(String data, int codetype, int width, int height, int alignment, int nTextPosition) {
        return super.printBarCode(data, codetype, width, height, alignment, nTextPosition);
    }

    /**
     * printBitmap has nine overloads in three groups by image source: a Bitmap, a file name or a
     * byte array. Each group offers width alone, width and alignment, or those plus brightness.
     * Every overload forwards to the superclass overload with the identical parameter list, so
     * overload resolution is the same as calling the superclass directly.
     */
    @Override
    public int printBitmap(Bitmap bitmap, int width) {
        return super.printBitmap(bitmap, width);
    }

    @Override
    public int printBitmap(Bitmap bitmap, int width, int alignment) {
        return super.printBitmap(bitmap, width, alignment);
    }

    @Override
    public int printBitmap(Bitmap bitmap, int width, int alignment, int brightness) {
        return super.printBitmap(bitmap, width, alignment, brightness);
    }

    @Override
    public int printBitmap(String filename, int width) {
        return super.printBitmap(filename, width);
    }

    @Override
    public int printBitmap(String filename, int width, int alignment) {
        return super.printBitmap(filename, width, alignment);
    }

    @Override
    public int printBitmap(String filename, int width, int alignment, int brightness) {
        return super.printBitmap(filename, width, alignment, brightness);
    }

    @Override
    public int printBitmap(byte[] photo, int width) {
        return super.printBitmap(photo, width);
    }

    @Override
    public int printBitmap(byte[] photo, int width, int alignment) {
        return super.printBitmap(photo, width, alignment);
    }

    @Override
    public int printBitmap(byte[] photo, int width, int alignment, int brightness) {
        return super.printBitmap(photo, width, alignment, brightness);
    }

    /**
     * The byte array reference is passed on as it is, with no copy or length check here.
     */
    @Override
    public int printData(byte[] data) {
        return super.printData(data);
    }

    @Override
    public int printGS1DataBarStacked(String data, int width, int height, int sector, int bytesPerRow) {
        return super.printGS1DataBarStacked(data, width, height, sector, bytesPerRow);
    }

    @Override
    public int printNVBitmap(int key) {
        return super.printNVBitmap(key);
    }

    @Override
    public int printNormal(String data) {
        return super.printNormal(data);
    }

    /**
     * Seven arguments, ending with outputMode and eclevel, go on in this order.
     */
    @Override
    public int printPDF417(String data, int modulewidth, int height, int column, int yrows, int outputMode, int eclevel) {
        return super.printPDF417(data, modulewidth, height, column, yrows, outputMode, eclevel);
    }

    @Override
    public int printQRCode(String data, int model, int unitSize, int ecLevel) {
        return super.printQRCode(data, model, unitSize, ecLevel);
    }

    @Override
    public int printText(String data, int langType, int utf8, int wordWrapMode) {
        return super.printText(data, langType, utf8, wordWrapMode);
    }

    @Override
    public int printerCheck() {
        return super.printerCheck();
    }

    @Override
    public int rotatePrint(int rotate) {
        return super.rotatePrint(rotate);
    }

    /**
     * The superclass receives the caller's list_length array itself. Anything it writes into that
     * array is visible to the caller after this returns.
     */
    @Override
    public String[] searchESCPOSPrinter(int searchType, int timeout, int[] list_length) {
        return super.searchESCPOSPrinter(searchType, timeout, list_length);
    }

    @Override
    public int setContext(Context context) {
        return super.setContext(context);
    }

    @Override
    public int setEncoding(String encoding) {
        return super.setEncoding(encoding);
    }

    @Override
    public int setLogMode(int mode) {
        return super.setLogMode(mode);
    }

    /**
     * The setter takes mapmode, while both getters above return an int read from the superclass.
     */
    @Override
    public int setMapMode(int mapmode) {
        return super.setMapMode(mapmode);
    }

    /**
     * Both setNVBitmap overloads take a key and a file name; the longer one adds brightness.
     * printNVBitmap takes only the key.
     */
    @Override
    public int setNVBitmap(int key, String filename, int width) {
        return super.setNVBitmap(key, filename, width);
    }

    @Override
    public int setNVBitmap(int key, String filename, int width, int brightness) {
        return super.setNVBitmap(key, filename, width, brightness);
    }

    @Override
    public int setPageModeHorizontalPosition(int horizontalPosition) {
        return super.setPageModeHorizontalPosition(horizontalPosition);
    }

    /**
     * The print area is passed as a String, the same type getPageModePrintArea returns.
     */
    @Override
    public int setPageModePrintArea(String printArea) {
        return super.setPageModePrintArea(printArea);
    }

    @Override
    public int setPageModePrintDirection(int printDirection) {
        return super.setPageModePrintDirection(printDirection);
    }

    @Override
    public int setPageModeVerticalPosition(int verticalPosition) {
        return super.setPageModeVerticalPosition(verticalPosition);
    }

    @Override
    public int setRecLineSpacing(int height) {
        return super.setRecLineSpacing(height);
    }

    @Override
    public int setRecLineWidth(int width) {
        return super.setRecLineWidth(width);
    }

    /**
     * The no-argument status and status(type) are separate superclass calls; neither supplies a
     * default for the other.
     */
    @Override
    public int status() {
        return super.status();
    }

    @Override
    public int status(int type) {
        return super.status(type);
    }

    @Override
    public int transactionPrint(int control) {
        return super.transactionPrint(control);
    }

    @Override
    public int unitFeed(int unit) {
        return super.unitFeed(unit);
    }

    /**
     * The five watermark values go on unchanged and in order, from num to level.
     */
    @Override
    public int watermarkPrint(int num, int totalWidth, int dotWidth, int threshold, int level) {
        return super.watermarkPrint(num, totalWidth, dotWidth, threshold, level);
    }
}
