package jp.co.nordalio.pos.model;

/**
 * レシートロゴ画像(ラスタデータ)のモデル
 * <p>
 * image is the raster bit image sent after the print-raster command, whose size is given by
 * width and height.
 */
public class ReceiptLogoModel {

    /** ラスタデータ */
    private byte[] image;

    /** 幅 */
    private int width;

    /** 高さ */
    private int height;

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
