package com.norvazo.barcode;

import com.norvazo.pos.exception.PrinterException2;
import java.util.StringTokenizer;

/**
 * Parses and checks a barcode spec of the form
 * s<symbology>h<height>w<width>a<offset>t<orientation>d<data>e, for example
 * "s101h50w2a0t-11dABCe", then scales the height.
 */
public final class BarcodeSpec
{
	public int symbology;
	public int height;
	public int width;
	public int offset;
	public int orientation;
	public String data;

	private PrinterSettings settings = null;
	private String allowedSymbols;
	private int resolution;

	public BarcodeSpec(String allowedSymbols, int resolution, PrinterSettings settings)
		{
			this.allowedSymbols = allowedSymbols;
			this.resolution = resolution;
			this.settings = settings;
		}

	public final void parse(String data) throws PrinterException2
	{
		// Each marker is found by its first occurrence, so the numeric fields must not contain
		// marker letters, while the data part may.
		int sIndex = data.indexOf("s");
		int hIndex = data.indexOf("h");
		int wIndex = data.indexOf("w");
		int aIndex = data.indexOf("a");
		int tIndex = data.indexOf("t");
		int dIndex = data.indexOf("d");
		// The end marker is taken from the end, so the data may itself contain "e".
		int eIndex = data.lastIndexOf("e");

		// A missing marker gives -1 and fails this order check, as does any text after the final
		// "e".
		if (!(sIndex == 0 && sIndex < hIndex && hIndex < wIndex && wIndex < aIndex && aIndex < tIndex
				&& tIndex < dIndex && dIndex < eIndex && eIndex == data.length() - 1))
		{
			throw new PrinterException2(106, "Not all characters in data are supported by symbology.");
		}

		try
		{
			// To parse bar code symbology.
			symbology = Integer.parseInt(data.substring(sIndex + 1, hIndex));

			// To parse bar code height.
			height = Integer.parseInt(data.substring(hIndex + 1, wIndex));

			// To parse bar code width.
			width = Integer.parseInt(data.substring(wIndex + 1, aIndex));

			// To parse bar code offset.
			offset = Integer.parseInt(data.substring(aIndex + 1, tIndex));

			// To parse bar code orientation.
			orientation = Integer.parseInt(data.substring(tIndex + 1, dIndex));

			// To parse bar code data.
			this.data = data.substring(dIndex + 1, eIndex);
		}
		
		catch (Exception ex)
		{ throw new PrinterException2(106, "Not all characters in data are supported by symbology."); }

		// Check of symbology
		boolean find = false;
		// Codes outside the list below leave find false and are rejected after the loop.
		boolean checkList = true;
		StringTokenizer st = new StringTokenizer("");
		switch (symbology)
		{
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
			case 113:
			case 114:
			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
			case 121:
			case 122:
			case 123:
			case 131:
			case 132:
			case 133:
			case 134:
			case 135:
			case 136:
			case 137:
			case 201:
			case 202:
			case 204:
			case 501:
				st = new StringTokenizer(allowedSymbols, ",");
				break;

			default:
				// Of the other codes, only 502 to 505 reach the list check
				checkList = symbology > 501 && symbology <= 505;
				if (checkList)
				{ st = new StringTokenizer(allowedSymbols, ","); }
				break;
		}

		if (checkList)
		{
			do
			{
				String str = (String) st.nextElement();

				// Each allowed token must be a single character whose code equals the symbology
				// number.
				if (str.equals(new String(new char[]
				{
					(char) symbology
				})))
				{
					find = true;
				}

			} while (st.hasMoreElements() && !find);
		}

		if (!find)
		{ throw new PrinterException2(106, "Not all characters in data are supported by symbology."); }

		// To check whether height is greater than 0
		if (height <= 0) { throw new PrinterException2(106, "Not all characters in data are supported by symbology."); }

		// To check width by dots rate.
		if (symbology == 204)
		{
			// Width limits depend on symbology: 204 allows 1 to 16, 201 allows 2 to 8, and all
			// others 2 to 6.
			if (width <= 0 || 16 < width) { throw new PrinterException2(106,
					"Not all characters in data are supported by symbology."); }
		}
		else if (symbology == 201)
		{
			if (width < 2 || 8 < width) { throw new PrinterException2(106,
					"Not all characters in data are supported by symbology."); }
		}
		else
		{
			// To check whether width by dot rate is within the range 2~6
			if (width < 2 || 6 < width) { throw new PrinterException2(106,
					"Not all characters in data are supported by symbology."); }
		}

		// To check whether offset is not below -3
		if ((offset < 0) && (offset < -3 || offset >= 0)) { throw new PrinterException2(106,
				"Not all characters in data are supported by symbology."); }

		// To check character of orientation correctness.
		if (symbology != 204 && symbology != 201)
		{
			// Only -11, -12 and -13 are accepted, mapped to 0, 1 and 2; symbologies 201 and 204
			// keep the raw value unchecked.
			switch (orientation)
			{
				case -13:
					orientation = 2;
					break;

				case -12:
					orientation = 1;
					break;

				case -11:
					orientation = 0;
					break;

				default:
					throw new PrinterException2(106, "Not all characters in data are supported by symbology.");
			}
		}

		// To check whether data length is greater than 0
		if (this.data == null || this.data.length() <= 0) { throw new PrinterException2(106,
				"Not all characters in data are supported by symbology."); }

		// Scaling
		int ht = height;
		// Scaling runs after the height check, so that check applies to the unscaled value.
		height = settings.scaleHeight(resolution, 1, ht);

		// For symbology 110, prefix "{A" when no code set selector is given.
		if (symbology == 110)
		{
			if (!this.data.startsWith("{A") && !this.data.startsWith("{B") && !this.data.startsWith("{C"))
			{ this.data = "{A" + this.data; }
		}
	}
}
