package jp.co.nordalio.pos.common.util;

/**
 * 16進数文字列ユーティリティ (プリンタコマンド用)
 */
public class HexUtil {

    private HexUtil() {
    }

    /**
     * 16進数文字列をバイト配列に変換 (例: "1b24" → {0x1b, 0x24})
     * @param hex 2桁ずつの16進数文字列 (大文字小文字どちらも可)
     * @return バイト配列
     */
    public static byte[] asByteArray(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("16進数文字列の桁数が奇数です[" + hex + "]");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 数値の下位1バイトを2桁の16進数文字列に変換 (例: 96 → "60", 1 → "01")
     * @param value 数値
     * @return 2桁の16進数文字列 (小文字)
     */
    public static String toHex(int value) {
        return String.format("%02x", value & 0xFF);
    }
}
