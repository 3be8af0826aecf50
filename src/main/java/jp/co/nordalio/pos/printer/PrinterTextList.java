/*
 * Collects PrinterText entries, in call order, into one list. It offers shortcuts for plain,
 * aligned and sized text, and for positioned text, rules and images. getList hands the list out
 * for sending or rendering.
 */
package jp.co.nordalio.pos.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.common.constant.PrintType;

/**
 * 印字データ（PrinterText）のリストを組み立てる。
 * addPrintSideData は描写位置(x, y)を持つデータで、PrintContentStar.createPrintAreaData で配置される。
 */
public class PrinterTextList {

    private final List<PrinterText> list = new ArrayList<PrinterText>();

    public void add(String text) {
        list.add(new PrinterText(text));
    }

    public void add(String text, int pos) {
        list.add(new PrinterText(text, pos));
    }

    public void add(String text, int pos, int fontSize) {
        // One size serves as both height and width, so nothing is stretched; size 2 renders at
        // 48px in PrintContentStar.
        list.add(new PrinterText(PrintType.TEXT, text, pos, 0, fontSize, fontSize));
    }

    public void add(PrinterText text) {
        list.add(text);
    }

    public void addAll(List<PrinterText> texts) {
        list.addAll(texts);
    }

    /**
     * 位置指定のテキスト
     */
    public void addPrintSideData(String text, int x, int y) {
        // Alignment is fixed at 0 (left) for this positioned-text shortcut.
        list.add(new PrinterText(text, 0, x, y));
    }

    /**
     * 位置・寄せ・文字サイズ指定のテキスト
     */
    public void addPrintSideData(String text, int x, int y, int pos, int isShift, int fontWidth, int fontSize) {
        list.add(PrinterText.sideText(text, x, y, pos, isShift, fontWidth, fontSize));
    }

    /**
     * 位置指定の罫線（下線）
     */
    public void addPrintSideData(int x, int y, int width) {
        list.add(PrinterText.line(x, y, width));
    }

    /**
     * 位置指定の画像
     */
    public void addPrintSideData(Bitmap bitmap, int x, int y) {
        list.add(new PrinterText(bitmap, x, y));
    }

    public void clear() {
        list.clear();
    }

    public List<PrinterText> getList() {
        // Returns the live list, not a copy, so later add or clear calls change what any holder of
        // it sees.
        return list;
    }
}
