package com.norvazo.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.norvazo.pos.exception.PrinterException2;

import java.util.ArrayList;
import java.util.List;

/**
 *  Monochrome bitmap processing class
 */
public final class MonochromeBitmap {
	/**
	 * Holds one of three layouts. It is either 1-bit rows of pitch bytes (top row first, bit 7
	 * leftmost, 1 = black), or 8-bit gray rows of width bytes, or an empty array for an
	 * unsupported depth. rowStride gives the row length in bytes and is 0 in the empty case.
	 */
	private byte[] bits = null;
	private BmpHeader header = new BmpHeader();
	private int rowStride = 0;
	private int width;
	private int height;
	private byte[] packedBits = null;
	private byte[] transposedBits = null;

	private boolean threshold = false;
	private boolean grayscale = false;


	/**
	 * @param FilePath File path of the target image
	 * @param width Image output width (0 keeps the original width)
	 * @param threshold Use a simple binarization algorithm
	 * @param grayscale Convert to 8-bit grayscale data
	 * @throws PrinterException2
	 */
	public MonochromeBitmap(String FilePath, int width, boolean threshold, boolean grayscale) throws PrinterException2 {
		this.threshold = threshold;
		this.grayscale = grayscale;
		loadFile(FilePath, width);
		this.width = this.header.width;
		this.height = this.header.height;
	}


	/**
	 * @param Bitmap Bitmap
	 * @param width Image output width (0 keeps the original width)
	 * @param threshold Use a simple binarization algorithm
	 * @param grayscale Convert to 8-bit grayscale data
	 * @throws PrinterException2
	 */
	public MonochromeBitmap(Bitmap Bitmap, int width, boolean threshold, boolean grayscale) throws PrinterException2
	{
		this.threshold = threshold;
		this.grayscale = grayscale;
		loadBitmap(Bitmap, width);
		this.width = this.header.width;
		this.height = this.header.height;
	}

	/**
	 * @param data Raw Bitmap Data
	 * @param width Image output width (0 keeps the original width)
	 * @param threshold Use a simple binarization algorithm
	 * @param grayscale Convert to 8-bit grayscale data
	 * @throws PrinterException2
	 */
	public MonochromeBitmap(byte[] data, int width, boolean threshold, boolean grayscale) throws PrinterException2
	{
		this.threshold = threshold;
		this.grayscale = grayscale;
		loadBytes(data, width);
		this.width = this.header.width;
		this.height = this.header.height;
	}

	/**
	 * Loads a bitmap from a <code>Bitmap</code>.
	 * @param Bitmap <code>Bitmap</code>
	 * @param cx image width
	 * @throws PrinterException2
	 */
	private void loadBitmap(Bitmap Bitmap, int cx) throws PrinterException2
	{
		// Convert image to bmp data
		android.graphics.Bitmap bmpImage = null;
		int	nStride = 0;
		byte[] image = null;
		try {
			// Get image information
			int nWidth = Bitmap.getWidth();
			int nHeight = Bitmap.getHeight();

			// calculate the image output height
			if (cx > 0) {
				// Keeps the aspect ratio with integer division: 1000x500 at cx 384 gives 192. A
				// result of 0 is raised to 1 so no buffer is empty.
				int Width = cx;
				int Height = Width * nHeight / nWidth;
				if (Height == 0) Height = 1;

				nWidth = Width;
				nHeight = Height;
			}

			int width = nWidth;
			int height = nHeight;
			int srcWidth = Bitmap.getWidth();
			int srcHeight = Bitmap.getHeight();
			Matrix matrix = new Matrix();

			float scaleX = (float) width / srcWidth;
			float scaleY = (float) height / srcHeight;
			matrix.postScale(scaleX, scaleY);

			//Create a scaled image
			try {
				bmpImage = android.graphics.Bitmap.createBitmap(
						Bitmap,
						0,
						0,
						srcWidth,
						srcHeight,
						matrix,
						true);
			} catch (OutOfMemoryError err) {
				//If not enough memory, GC and then do it again.
				System.gc();
				// Only one retry; a second OutOfMemoryError reaches the outer catch and becomes
				// error 206.
				bmpImage = android.graphics.Bitmap.createBitmap(
						Bitmap,
						0,
						0,
						srcWidth,
						srcHeight,
						matrix,
						true);
			}

			if (bmpImage == null) {
				// createBitmap error.
				throw new PrinterException2(114, 207, "createBitmap errort.");
			}

			// The header takes the size of the bitmap actually created, not the requested one, and
			// every buffer below is sized from it.
			nWidth = bmpImage.getWidth();
			nHeight = bmpImage.getHeight();

			header.width = nWidth;
			header.height = nHeight;
			// At 24 bits per pixel each row is padded to a multiple of 4 bytes; width 10 gives 30
			// pixel bytes and a stride of 32.
			header.bitCount = 24;	// RGB 24bit

			// calculate the image line size
			nStride = (((header.width * header.bitCount) + 31) / 32) * 4;

			// prepare buffer
			image = new byte[header.height * nStride];
			int[] rgbData = new int[nWidth * nHeight];

			// Get bitmap information
			bmpImage.getPixels(rgbData, 0, nWidth, 0, 0, nWidth, nHeight);

			// Convert RGB data to bitmap image data
			int i = 0;
			int j = 0;
			for (i = 0; i < nHeight; i++) {
				for (j = 0; j < nWidth; j++) {
					// Only a fully transparent pixel (alpha 0) becomes white; partly transparent
					// pixels keep their RGB unchanged.
					int pixelcolor = rgbData[i * nWidth + j];

					// convert to white as the alpha value 0
					if ((pixelcolor & 0xff000000) == 0) pixelcolor = 0xffffff;

					// Rows are stored bottom-up as in a BMP file: source row i lands at row
					// nHeight - i - 1, with bytes in blue, green, red order. The converters read
					// this layout.
					image[j * 3 + nStride * (nHeight - i - 1) + 2] = (byte) (pixelcolor >> 16);		// red
					image[j * 3 + nStride * (nHeight - i - 1) + 1] = (byte) (pixelcolor >> 8);		// green
					image[j * 3 + nStride * (nHeight - i - 1)] = (byte) (pixelcolor);				// blue
				}
			}
		}
		catch (OutOfMemoryError error) {
			throw new PrinterException2(114, 206, "Bitmap size is too big.");
		} catch (PrinterException2 error) {
			// Passed on as is, so the 207 errors thrown above are not replaced by the generic 106
			// below.
			throw error;
		} catch (Exception exp) {
			throw new PrinterException2(106);
		} finally {
			// Clear temporary bitmap
			if (bmpImage != null && bmpImage != Bitmap) {
				// Runs on every path. The pixels were already copied into image, so recycling does
				// not affect the conversion below.
				bmpImage.recycle();
			}
		}

		// Runs after the temporary bitmaps are recycled, so they are not held while the output
		// buffer is allocated. An OutOfMemoryError here maps to 106, not 206.
		try {
			if (grayscale == false)
				this.bits = orderedDither(image, nStride);
			else
				this.bits = toGrayscale(image, nStride);
		} catch (PrinterException2 error) {
			throw error;
		} catch (OutOfMemoryError error) {
			throw new PrinterException2(106);
		} catch (Exception exp) {
			throw new PrinterException2(106);
		}
	}


	/**
	 * Loads a bitmap from a file.
	 * @param FilePath file path
	 * @param cx image width
	 * @throws PrinterException2
	 */
	private void loadFile(String FilePath, int cx) throws PrinterException2
	{
		// To convert an image into data in bmp format
		android.graphics.Bitmap bmpImage = null;
		android.graphics.Bitmap bmpCopyImage = null;
		int	nStride = 0;
		byte[] image = null;
		try {
			// Get file information
			int nWidth = 0;
			int nHeight = 0;

			BitmapFactory.Options Options = new BitmapFactory.Options();
			Options.inJustDecodeBounds = true;
			android.graphics.BitmapFactory.decodeFile(FilePath, Options);
			// A bounds-only decode allocates no pixels; outWidth and outHeight are -1 when the
			// file cannot be decoded.
			if (Options.outWidth < 0 || Options.outHeight < 0)
			{	// File unsupported
				throw new PrinterException2(114, 207, "unsupported format.");
			}
			nWidth = Options.outWidth;
			nHeight = Options.outHeight;

			// Calculate the output size of the image
			int Width = Options.outWidth;
			int Height = Options.outHeight;
			if (cx > 0) {
				Width = cx;
				Height = Width * nHeight / nWidth;
				if (Height == 0) Height = 1;

				nWidth = Width;
				nHeight = Height;
			}

			Options.inJustDecodeBounds = false;
			// Decodes at full size; all scaling is done by the matrix below.
			Options.inSampleSize = 1;
			bmpImage = BitmapFactory.decodeFile(FilePath, Options);

			if (bmpImage != null) {
				int width = Width;
				int height = Height;
				int srcWidth = bmpImage.getWidth();
				int srcHeight = bmpImage.getHeight();
				Matrix matrix = new Matrix();

				float scaleX = (float) width / srcWidth;
				float scaleY = (float) height / srcHeight;
				matrix.postScale(scaleX, scaleY);

				//Create a scaled image
				try {
					bmpCopyImage = android.graphics.Bitmap.createBitmap(
							bmpImage,
							0,
							0,
							srcWidth,
							srcHeight,
							matrix,
							true);
				} catch (OutOfMemoryError err) {
					//If not enough memory, GC and then do it again.
					System.gc();
					bmpCopyImage = android.graphics.Bitmap.createBitmap(
							bmpImage,
							0,
							0,
							srcWidth,
							srcHeight,
							matrix,
							true);
				}
			}

			if (bmpImage == null) {
				// File could not be decoded
				throw new PrinterException2(114, 207, "unsupported format.");
			}
			if (bmpCopyImage == null) {
				// createBitmap error.
				throw new PrinterException2(114, 207, "createBitmap errort.");
			}

			nWidth = bmpCopyImage.getWidth();
			nHeight = bmpCopyImage.getHeight();

			header.width = nWidth;
			header.height = nHeight;
			header.bitCount = 24;	// RGB 24bit

			// calculate the image line size
			nStride = (((header.width * header.bitCount) + 31) / 32) * 4;

			// prepare buffer
			image = new byte[header.height * nStride];
			int[] rgbData = new int[nWidth * nHeight];

			// Get bitmap information
			bmpCopyImage.getPixels(rgbData, 0, nWidth, 0, 0, nWidth, nHeight);

			// Convert RGB data to bitmap image data
			int i = 0;
			int j = 0;
			for (i = 0; i < nHeight; i++) {
				for (j = 0; j < nWidth; j++) {
					int pixelcolor = rgbData[i * nWidth + j];

					// convert to white as the alpha value 0
					if ((pixelcolor & 0xff000000) == 0) pixelcolor = 0xffffff;

					image[j * 3 + nStride * (nHeight - i - 1) + 2] = (byte) (pixelcolor >> 16);		// red
					image[j * 3 + nStride * (nHeight - i - 1) + 1] = (byte) (pixelcolor >> 8);		// green
					image[j * 3 + nStride * (nHeight - i - 1)] = (byte) (pixelcolor);				// blue
				}
			}
		}
		catch (OutOfMemoryError error) {
			throw new PrinterException2(114, 206, "Bitmap size is too big.");
		} catch (PrinterException2 error) {
			throw error;
		} catch (Exception exp) {
			throw new PrinterException2(106);
		} finally {
			// Clear temporary bitmap
			if (bmpImage != null) {
				bmpImage.recycle();
			}
			if (bmpCopyImage != null) {
				bmpCopyImage.recycle();
			}
		}

		try {
			if (grayscale == false)
				this.bits = orderedDither(image, nStride);
			else
				this.bits = toGrayscale(image, nStride);
		} catch (PrinterException2 error) {
			throw error;
		} catch (OutOfMemoryError error) {
			throw new PrinterException2(106);
		} catch (Exception exp) {
			throw new PrinterException2(106);
		}
	}

	/**
	 * Loads a bitmap from a raw byte data.
	 * @param RawData raw bitmap data
	 * @param cx image width
	 * @throws PrinterException2
	 */
	private void loadBytes(byte[] RawData, int cx) throws PrinterException2
	{
		// To convert an image into data in bmp format
		android.graphics.Bitmap bmpImage = null;
		android.graphics.Bitmap bmpCopyImage = null;
		int	nStride = 0;
		byte[] image = null;
		try {
			// Get image information
			int nWidth = 0;
			int nHeight = 0;

			BitmapFactory.Options Options = new BitmapFactory.Options();
			Options.inJustDecodeBounds = true;
			android.graphics.BitmapFactory.decodeByteArray(RawData, 0, RawData.length, Options);
			// A bounds-only decode allocates no pixels; outWidth and outHeight are -1 when the
			// data cannot be decoded.
			if (Options.outWidth < 0 || Options.outHeight < 0)
			{	// File unsupported
				throw new PrinterException2(114, 207, "unsupported format.");
			}
			nWidth = Options.outWidth;
			nHeight = Options.outHeight;

			// Calculate the output size of the image
			int Width = Options.outWidth;
			int Height = Options.outHeight;
			if (cx > 0) {
				Width = cx;
				Height = Width * nHeight / nWidth;
				if (Height == 0) Height = 1;

				nWidth = Width;
				nHeight = Height;
			}

			Options.inJustDecodeBounds = false;
			Options.inSampleSize = 1;
			bmpImage = BitmapFactory.decodeByteArray(RawData, 0, RawData.length, Options);

			if (bmpImage != null) {
				int width = Width;
				int height = Height;
				int srcWidth = bmpImage.getWidth();
				int srcHeight = bmpImage.getHeight();
				Matrix matrix = new Matrix();

				float scaleX = (float) width / srcWidth;
				float scaleY = (float) height / srcHeight;
				matrix.postScale(scaleX, scaleY);

				//Create a scaled image
				try {
					bmpCopyImage = android.graphics.Bitmap.createBitmap(
							bmpImage,
							0,
							0,
							srcWidth,
							srcHeight,
							matrix,
							true);
				} catch (OutOfMemoryError err) {
					//If not enough memory, GC and then do it again.
					System.gc();
					bmpCopyImage = android.graphics.Bitmap.createBitmap(
							bmpImage,
							0,
							0,
							srcWidth,
							srcHeight,
							matrix,
							true);
				}
			}

			if (bmpImage == null) {
				// Data could not be decoded
				throw new PrinterException2(114, 207, "unsupported format.");
			}
			if (bmpCopyImage == null) {
				// createBitmap error.
				throw new PrinterException2(114, 207, "createBitmap errort.");
			}

			nWidth = bmpCopyImage.getWidth();
			nHeight = bmpCopyImage.getHeight();

			header.width = nWidth;
			header.height = nHeight;
			header.bitCount = 24;	// RGB 24bit

			// calculate the image line size
			nStride = (((header.width * header.bitCount) + 31) / 32) * 4;

			// prepare buffer
			image = new byte[header.height * nStride];
			int[] rgbData = new int[nWidth * nHeight];

			// Get bitmap information
			bmpCopyImage.getPixels(rgbData, 0, nWidth, 0, 0, nWidth, nHeight);

			// Convert RGB data to bitmap image data
			int i = 0;
			int j = 0;
			for (i = 0; i < nHeight; i++) {
				for (j = 0; j < nWidth; j++) {
					int pixelcolor = rgbData[i * nWidth + j];

					// convert to white as the alpha value 0
					if ((pixelcolor & 0xff000000) == 0) pixelcolor = 0xffffff;

					image[j * 3 + nStride * (nHeight - i - 1) + 2] = (byte) (pixelcolor >> 16);		// red
					image[j * 3 + nStride * (nHeight - i - 1) + 1] = (byte) (pixelcolor >> 8);		// green
					image[j * 3 + nStride * (nHeight - i - 1)] = (byte) (pixelcolor);				// blue
				}
			}
		}
		catch (OutOfMemoryError error) {
			throw new PrinterException2(114, 206, "Bitmap size is too big.");
		} catch (PrinterException2 error) {
			throw error;
		} catch (Exception exp) {
			throw new PrinterException2(106);
		} finally {
			// Clear temporary bitmap
			if (bmpImage != null) {
				bmpImage.recycle();
			}
			if (bmpCopyImage != null) {
				bmpCopyImage.recycle();
			}
		}

		try {
			if (grayscale == false)
				this.bits = orderedDither(image, nStride);
			else
				this.bits = toGrayscale(image, nStride);
		} catch (PrinterException2 error) {
			throw error;
		} catch (OutOfMemoryError error) {
			throw new PrinterException2(106);
		} catch (Exception exp) {
			throw new PrinterException2(106);
		}
	}

	/**
	 * @param imageData input bmp data
	 * @param stride line size of input image data
	 * @return Matrix dither application data
	 * @throws PrinterException2 
	 */
	private byte[] orderedDither(byte[] imageData, int stride) throws PrinterException2
	{
		int rw = 0;
		int rh = 0;
		// A 4x4 index matrix in row-major order; each value 0 to 15 appears once.
		final int m[] = {10, 4, 6, 8, 12, 0, 2, 14, 7, 9, 11, 5, 3, 15, 13, 1};
		byte[] working = null;

		// With threshold set, pixels are cut at a single gray level instead of dithered.
		if (threshold == true) {
			working = thresholdPack(imageData, stride);
		} else {
			int width = header.width;
			int height = header.height;
			int bitCount = header.bitCount;

			// Working image stride
			int rowBytes =  width * bitCount / 8;					// iBMP line stride 
			// The 1-bit output row is rounded up to 32 dots; width 10 gives 4 bytes.
			int pitch = ((width + 31) / 32) * 4; 					// MonoBitmap strides
			int pad_length = stride - rowBytes;

			switch(bitCount){
			case 8: case 16: case 24: case 32:
				{
					int bpp = bitCount/8;									// 1 pixel bytes
					rowStride = pitch;
					working = new byte[pitch * height];

					try {
						// L: lightness of the last 24-bit pixel
						double L = 0;

						for ( rh = 1; rh <= height; rh++ ) {
							// Input rows are bottom-up, so input row rh - 1 is written at output
							// row height - rh, which makes the output top row first.
							int workPtr = pitch * (height - rh);
							long y = 0;
							int bitCnt = (rh - 1) * stride;
							int bitPtr = 0;

							for ( rw = 0; rw < width; rw += 8 ) {
								// Dots are OR-ed into this byte, so it must be cleared before the
								// first of its 8 dots.
								working[workPtr + bitPtr] = 0;

								for ( int col = 7; col >= 0 && bitCnt < rh*stride; col-- ) {
									int r = 0, g = 0, b = 0;
									int gray = 0;
									byte temp = (byte)new Integer(0).byteValue();

									// Once the consumed pixel bytes y reach rowBytes, pad_length +
									// y reaches stride and the padding branch runs. It moves
									// bitCnt to the row end, which ends the column loop for that
									// row. Width 10 gives 30 pixel bytes in a 32-byte stride, so
									// pad_length is 2.
									if ( pad_length == 0 || (pad_length + y) < stride) {
										switch(bitCount){
										case 8:
											// 8-bit palette data is not supported
											temp = imageData[bitCnt++];
											throw new PrinterException2(114, 207, "The specifed file is either not a bitmap file, or it is an unsupported format.");

										case 16:
											//gray values
											r = imageData[bitCnt++];
											g = imageData[bitCnt++];
											gray = r | g;
											temp = (byte)new Integer(gray).byteValue();
											break;

										// The three weights sum to 1.0 and 0.4545... is 1/2.2, so
										// L stays in 0 to 255 like the input bytes; the 8 to 248
										// thresholds below rely on that range.
										case 24:
											// gray values
											r = (int)(imageData[bitCnt+2] & 0xFF);
											g = (int)(imageData[bitCnt+1] & 0xFF);
											b = (int)(imageData[bitCnt]   & 0xFF);

											// Inversed Gamma 2.2 + linear weight
											L = Math.pow(Math.pow(g, 2.2) * 0.706655 + Math.pow(r, 2.2) * 0.222015
													+ Math.pow(b, 2.2) * 0.07133, 0.45454545454545453);
											bitCnt=bitCnt+3;
											break;

										case 32:
											//gray values
											r = imageData[bitCnt++];
											g = imageData[bitCnt++];
											b = imageData[bitCnt++];
											gray = r | g | b | imageData[bitCnt++];
											temp = (byte)new Integer(gray).byteValue();
											break;
										default:
											break;
										}
									}
									else {
										// line padding is treated as white
										temp = (byte)new Integer(255).byteValue();
										bitCnt += pad_length;
									}

									int dot;
									// Ordered dither with a 4x4 matrix: the threshold (m << 4) + 8
									// runs from 8 to 248. It is picked by output row (height - rh)
									// % 4 and dot position (rw + 7 - col) % 4. A dot is black when
									// its threshold exceeds L, so L = 255 is always white and L =
									// 0 always black. L = 128 blackens only the cells with m of 8
									// or more, which is half the dots.
									if(bitCount == 24) {
										// Ordered dithering
										dot = ((m[(((height - rh) % 4) << 2) + (rw - (col - 7)) % 4] << 4) + 8 > L) ? 1 : 0;	// 1: BLACK
									}
									else {
										//threshold
										dot = ((temp & 0xff) < 0xe8) ? 1 : 0;									// 1: BLACK
									}
									temp = (byte)new Integer( dot << col).byteValue();		// MSB is left 
									// Leftmost dot goes in bit 7; 1 means black.
									working[workPtr + bitPtr] = (byte)new Integer(temp | working[workPtr + bitPtr]).byteValue();
									y += bpp;
								}

								bitPtr++;
							}
						}
					} catch (Exception exp) {
						// conversion stops; the rows converted so far are kept
					}

					return working;
				}

			case 1:
			case 4:
			default:
				{
					rowStride = 0;
					return (working = new byte[0]);
				}
			}
		}
		return working;
	}


	/**
	 * @param imageData input line data
	 * @param stride line size of input data
	 * @return output line data
	 * @throws PrinterException2 
	 */
	private byte[] thresholdPack(byte[] imageData, int stride) throws PrinterException2
	{
		int width = this.header.width;
		int height = this.header.height;
		int bitCount = this.header.bitCount;

		// Create a bitmap converted to monochrome
		byte[] working = null;

		// Working image stride
		int rowBytes = (width * bitCount) / 8;						// iBMP line stride
		int pitch = ((width + 31) / 32) * 4;							// MonoBitmap strides
		int pad_length = stride - rowBytes;

		// Gray level, kept from the previous pixel over line padding
		int gray = 0;

		switch(bitCount){
			case 24:
			{
				final int bpp = bitCount / 8;							// 1 pixel bytes
				rowStride = pitch;
				working = new byte[pitch * height];

				int rw;
				int rh;
				int col;
				int r = 0, g = 0, b = 0;
				byte temp;

				int workPtr;
				int bitCnt;
				int bitPtr;
				long y;
				try {
					for( rh = 1; rh <= height; rh++ ) {
						workPtr = pitch * (height - rh);				// YMirror
						y = 0;
						bitPtr  = 0;

						bitCnt = (rh - 1) * stride;

						for (rw = 0; rw < width; rw += 8) {
							working[workPtr + bitPtr] = 0;

							for (col = 7; col >= 0; col--) {
								if (bitCnt >= rh * stride){
									break;
								}
								if (pad_length == 0 || (pad_length + y) < stride) {
									//gray values
									b = (int)(imageData[bitCnt+2] & 0xFF);
									g = (int)(imageData[bitCnt+1] & 0xFF);
									r = (int)(imageData[bitCnt]   & 0xFF);

									// Here b is read from offset 2, the red byte, so red gets
									// weight 299, green 589 and blue 114. They sum to 1002, so the
									// 128000 cut sits near level 128: gray 128 gives 128256 and
									// prints white, gray 127 gives 127254 and prints black.
									gray = (b*299 + g*589 + r*114);
									bitCnt += 3;
								} else {
									// linebreak. 
									bitCnt += pad_length;
								}

								if (gray  < 128000) {								// 128000
									temp = 1;									// black
								} else {
									temp = 0;
								}

								temp = (byte)new Integer( temp << col).byteValue();				// MSB is left 

								working[workPtr + bitPtr] = (byte)new Integer(temp | working[workPtr + bitPtr]).byteValue();
								y += bpp;
							}
							bitPtr++;
						}
					}
				} catch (Exception exp) {
					// conversion stops; the rows converted so far are kept
				}
				break;
			}
			case 1:
			case 4:
			case 8:
			case 16:
			case 32:
			default:
			{
				rowStride = 0;
				return (working = new byte[0]);
			}
		}
		return working;
	}

	/**
	 * @param imageData input line data
	 * @param stride input line size
	 * @return output 8 Bit Gray Level Data
	 * @throws PrinterException2 
	 */
	private byte[] toGrayscale(byte[] imageData, int stride)  throws PrinterException2
	{
		final int width = this.header.width;
		final int height = this.header.height;
		final int bitCount = this.header.bitCount;

		// Despite the name, this is bytes per pixel, 3 for the 24-bit buffer.
		final int rowBytes = bitCount / 8;			// bytes per pixel

		// Create a bitmap converted to grayscale
		byte output[] = null;

		switch(bitCount){
			case 24:
			case 32:
				{
				float L = 0.0f; // L: lightness
				int r;
				int g;
				int b;

				output = new byte[width * height];
				r = g = b = 0;

				for (int j = 1; j <= height; j++) {

					// The output is top-down with no row padding, width bytes per row, which is
					// why rowStride becomes width.
					int working = width*(height-j);
					int input = (j-1)*stride;		// stride

					// To 8-bit grayscale
					for( int i = 0; i < width; i++ ) {
							// gray values
							r = (int)(imageData[input+2] & 0xFF);
							g = (int)(imageData[input+1] & 0xFF);
							b = (int)(imageData[input]   & 0xFF);
		 
							// The weights sum to about 1.0, so L stays within 0 to 255. The (byte)
							// cast keeps the low 8 bits, so levels above 127 read back as negative
							// and must be masked with 0xFF.
							L = (float) (r*0.298912f + g*0.586611f + b*0.114478f);						// linear weight

							// L: lightness
							output[i + working] = (byte)L;

							r = g = b = 0;
							input = input + rowBytes;
					}
				}
				break;
			}
			case 1:
			case 4:
			case 8:
			case 16:
			default:
				rowStride = 0;
				return output;
		}

		rowStride = width;
		return output;
	}

	private List<byte[]> buildStrips() throws PrinterException2
	{
		final int imageWidth = this.header.width;
		final int imageHeight = this.header.height;
		final int imagePitch = ((imageWidth + 31) / 32) * 4;

		int strip_size;
		int strip_bytes;
		List<byte[]> strips = new ArrayList<byte[]>();
		
		if (this.bits == null) {
			throw new PrinterException2(106);  //Bitmap error
		}

		byte pixels;
		int col;

		int rw, rh;
		int bmp_bit = 0x80;
		int working_ptr;

		strip_size  = imageWidth;
		strip_size  = (strip_size > 2040) ? 2040 : strip_size;
		strip_size += 7;
		// The strip buffer holds 3 bytes per column for up to 2040 columns, rounded up to a
		// multiple of 8. Width 384 gives 1152 bytes, and width 10 gives 48 with only the first 30
		// used. Anything wider than 2040 keeps 6120 bytes, so the length check below drops the
		// extra columns.
		strip_bytes = ((strip_size / 8) * 3) << 3;

		try {
			// Each strip covers 24 rows. Byte rw*3 + i holds rows rh + 8i to rh + 8i + 7, with the
			// top row in bit 7. Rows past the image stay 0 in the last strip.
			for( rh = 0; rh < imageHeight; rh += 24 ) {
				byte[] working = new byte[strip_bytes];

				for( rw = 0; rw < imageWidth; rw++ ) {
					// bmp_bit selects the dot of column rw inside byte rw/8 and restarts at 0x80
					// every 8 columns.
					if( (rw % 8) == 0) {
						bmp_bit = 0x80;
					}

					int r = rh;
					for( int i = 0; i < 3; i++ ) {
						int bits = 0;
						for( col = 7; col >= 0; col-- , r++ ) {
							working_ptr = (imagePitch * r) + (rw/8);

							// dots outside the image stay blank
							if( (r < imageHeight) && (working_ptr < this.bits.length) ) {
								if( (this.bits[working_ptr] & 0xFF & bmp_bit) == 0 ) {
									pixels = (byte)0;
								}
								else {
									pixels = (byte)1;
								}

								bits += (pixels << col);
							}
						}

						if (rw*3+i < working.length)
							working[rw*3+i] = (byte)bits;
					}

					bmp_bit /= 2;
				}                                                       // next column

				strips.add(working);
			}                                                       // next band
		} catch (Exception exp) {
			throw new PrinterException2(106);  //Bitmap error
		}

		return strips;
	}
	
	
	/**
	 * @return raw bitmap data
	 */
	public final byte[] getBits()
	{
		return this.bits;
	}

	/**
	 * Pack current pixels with block as input to bit data stream
	 *
	 * @return pixel data
	 */
	public final byte[] getPackedBits() throws PrinterException2 {
		// Computed on the first call only; later calls return the same array.
		if(this.packedBits == null) {
			try {
					int x,byte_x,byte_y,bit,pos;
					String b;
					// The output is column-major in 8x8 blocks: for each dot column, one byte per
					// block row, with the top row in bit 7. Width 10 and height 20 give 2 x 3
					// blocks and 48 bytes, 3 bytes for each of 16 columns.
					int blocks_x  = (this.header.width + 7) / 8;             // 8 dot blocks
					int blocks_y  = (this.header.height + 7) / 8;            // 8 dot blocks
					int pitch = ((this.header.width + 31) / 32) * 4;       // 32 bit aligned
					byte pixels[] = new byte[(blocks_x * blocks_y) << 3];                 // Pixel data is placed in the variable.
					pos = 0;

					for( byte_x = 0; byte_x < blocks_x; byte_x++ ) {
						for( bit = 0; bit < 8; bit++ ) {                // 1 bit per byte
							for( byte_y = 0; byte_y < blocks_y; byte_y++ ) {
								b="";
								// x indexes the row within the block, not a column.
								for( x = 0; x < 8; x++ ) {
									// Rows past the end of bits are skipped. The padding below
									// puts them in the low bits, which are the bottom rows of the
									// block.
									if( this.bits.length > (((byte_y << 3) * pitch) + (x * pitch) + byte_x) ) {
										int color = this.bits[((byte_y << 3) * pitch) + (x * pitch) + byte_x] & 0xFF;
										String.format("%08d", Integer.valueOf(Integer.toBinaryString(color)));
										int		value;
										value = 0;
										if( bit == 0 ) value = 0b10000000;
										if( bit == 1 ) value = 0b01000000;
										if( bit == 2 ) value = 0b00100000;
										if( bit == 3 ) value = 0b00010000;
										if( bit == 4 ) value = 0b00001000;
										if( bit == 5 ) value = 0b00000100;
										if( bit == 6 ) value = 0b00000010;
										if( bit == 7 ) value = 0b00000001;
										color = color & value;
										if( color == value ) {
											b+= "1";
										}else{
											b+= "0";
										}
									}
								}
								for( int i = b.length(); i < 8; i++ ) b += "0";
								pixels[pos] = (byte)Integer.parseInt(b, 2);
								pos++;
							}
						}
					}
					this.packedBits = pixels;

			} catch(Exception exp) {
				exp.printStackTrace();
				throw new PrinterException2(106);  //Bitmap error
			}
		}

		return this.packedBits;
	}

	/**
	 * Converts the image column by column, with X and Y swapped.
	 *
	 * @return pixel data of XY conversion
	 */
	public final byte[] getTransposedBits() throws PrinterException2 {
		if(this.transposedBits == null) {
			// Each dot column becomes column_bytes bytes, with the height rounded up to 32 dots;
			// height 100 gives 16 bytes. The top dot goes in bit 7.
			int column_bytes  = ((this.header.height + 31) / 32) << 2;      // bytes per column, 32 bit aligned
			int blocks_x  = (this.header.width + 31) / 32;
			try {
				int working_y;
				int blocks_x2 =  blocks_x << 2;       // 32 bit aligned row size

				if( this.bits != null ) {
					int bytes_x = (this.header.width + 7) / 8;
					int size = (bytes_x * column_bytes) << 3;
					byte pixels[] = new byte[size];

					// Only width up to 2040 dots and height up to 384 dots, with bytes_x *
					// column_bytes at most 1536, are converted. Otherwise transposedBits stays
					// null, null is returned, and the next call tries again.
					if( (bytes_x <= 255) && (column_bytes <= 48) && (bytes_x * column_bytes <= 1536) ) {
						int bit, sreg;
						int loop_x, loop_y;
						int pixels_iloop, base_pos;

						bit                 = 0x80;
						base_pos            = 0;

						for (loop_x = 0; loop_x < this.header.width; loop_x++) {
							working_y  = 0;
							for (loop_y = 0; loop_y < column_bytes; loop_y++) {
								sreg = 0;
								for( pixels_iloop = 7; pixels_iloop >= 0; pixels_iloop--, working_y++ ) {
									int working_pos = (working_y * blocks_x2) + base_pos;
									if( (working_y < this.header.height) && (working_pos < this.bits.length) ) {
										if(( this.bits[working_pos] & 0xFF & bit) != 0 ) {
											sreg += (1 << pixels_iloop);
										}
									}
								}
								if (column_bytes*loop_x + loop_y < size)
									pixels[column_bytes*loop_x + loop_y] = (byte)sreg;
							}

							// bit walks from 0x80 down to 0x01 across one source byte. Halving 1
							// gives 0, which moves base_pos to the next byte.
							bit   /= 2;
							if( bit <= 0 ) {
								bit    = 0x80;
								base_pos  += 1;
							}
						}

						this.transposedBits = pixels;
					}
				}
			} catch(Exception exp) {
				throw new PrinterException2(106);  //Bitmap error
			}
		}

		return this.transposedBits;
	}

	/**
	 * Generate strip print data, 24 dots high per strip.
	 *
	 * @return stacked strip data (set of data byte (strip_size * 3 ) bytes)
	 */
	public final List<byte[]> getStrips() throws PrinterException2
	{
		// Strips are rebuilt on every call, unlike packed and transposed data, which are cached.
		return buildStrips();
	}
	
	
	/**
	 * @return height
	 */
	public final int getHeight()
	{
		return this.height;
	}

	
	/**
	 * @return width
	 */
	public final int getWidth()
	{
		return this.width;
	}
	
	/**
	 * @return bitmap height
	 */
	public final int getBitmapHeight()
	{
		return this.header.height;
	}

	
	/**
	 * @return the current row size
	 */
	public final int getRowStride() {
		return rowStride;
	}
}
