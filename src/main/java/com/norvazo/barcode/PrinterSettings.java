/*
 * Holds per-printer unit factors, handler registrations and text buffers, and converts values
 * between units and dot densities. measure multiplies a value by one of eight factors, which
 * applyDensity replaces in three density bands, or by a fixed constant. registerHandler keeps a
 * code-to-job map and tracks the highest code below 900. scaleHeight and scaleWidth rescale a
 * value between two densities picked from a four-entry table, and BarcodeSpec.parse uses
 * scaleHeight on the barcode height.
 */
package com.norvazo.barcode;

import java.util.Properties;

public final class PrinterSettings
{

	private int printCount = 0;
	private int lineCount = 0;
	private int widthFactor = 1;
	private int heightFactor = 1;
	private int unitSize = 0;
	private int charWidth = 0;
	private int lineUnit = 0;
	private int pageUnit = 0;
	private int boxUnit = 0;
	private int ratioUnit = 0;
	private int tickUnit = 0;
	private int gridUnit = 0;
	public EscPosCommands commands = null;
	public int highestCode = 0;
	public int codeLimit = 900;
	public Properties handlers = new Properties();
	public StringBuffer textBuffer = new StringBuffer();
	public StringBuffer lineBuffer = new StringBuffer();
	private int defaultDpi;
	private int fallbackDpi;

	/**
	 * The constructor's factors differ from every applyDensity band, for example unitSize 10 and
	 * lineUnit 500, so measure results change once applyDensity runs.
	 */
	public PrinterSettings(EscPosCommands commands)
	{
		this.commands = commands;
		this.highestCode = 0;
		this.codeLimit = 900;

		this.unitSize = 10;
		this.charWidth = 15;
		this.lineUnit = 500;
		this.pageUnit = 600;
		this.boxUnit = 100;
		this.ratioUnit = 2;
		this.tickUnit = 300;
		this.gridUnit = 700;

		this.defaultDpi = 2032;
		this.fallbackDpi = 2032;
	}

	/**
	 * Unit types 1 to 11 each select a factor; any other type returns 0. Type 1 divides before
	 * multiplying, so 25 gives 25 / 10 × 10 = 20 with the constructor's unitSize. Type 6 divides
	 * the product by 512, so 1000 with ratioUnit 2 gives 3.
	 */
	public final long measure(int unitType, int value)
	{
		switch (unitType)
		{
			case 2:
				return (value * this.charWidth);

			case 3:
				return (value * this.lineUnit);

			case 4:
				return (value * this.pageUnit);

			case 5:
				return (value * this.boxUnit);

			case 6:
				return (value * this.ratioUnit / 512);

			case 7:
				return (value * this.tickUnit);

			case 8:
				return (value * 180);

			case 9:
				return value << 1;

			case 10:
				return (value * this.gridUnit);

			case 11:
				return (value * 250);

			case 1:
				return (value / 10 * this.unitSize);
		}
		return 0L;
	}

	public final void resetCounters()
	{
		printCount = 203;
		lineCount = 203;
		widthFactor = 1;
		heightFactor = 1;
	}

	/**
	 * The bands are up to 100, 101 to 200, and above 200; 0 and negative densities fall in the
	 * first band.
	 */
	public final void applyDensity(int density)
	{
		if (density <= 100)
		{
			this.unitSize = 5;
			this.charWidth = 60;
			this.lineUnit = 1200;
			this.pageUnit = 1350;
			this.boxUnit = 200;
			this.ratioUnit = 6;
			this.tickUnit = 600;
			this.gridUnit = 1350;
		}
		else if ((density > 100) && (density <= 200))
		{
			this.unitSize = 2;
			this.charWidth = 25;
			this.lineUnit = 700;
			this.pageUnit = 750;
			this.boxUnit = 150;
			this.ratioUnit = 3;
			this.tickUnit = 400;
			this.gridUnit = 800;
		}
		else
		{
			this.unitSize = 1;
			this.charWidth = 15;
			this.lineUnit = 550;
			this.pageUnit = 600;
			this.boxUnit = 100;
			this.ratioUnit = 2;
			this.tickUnit = 300;
			this.gridUnit = 700;
		}
	}

	public final int getPrintCount()
	{
		return this.printCount;
	}

	public final int getLineCount()
	{
		return this.lineCount;
	}

	public final int getWidthFactor()
	{
		return this.widthFactor;
	}

	public final int getHeightFactor()
	{
		return this.heightFactor;
	}
	
	/**
	 * Replaces any existing job for code. Codes of 900 or more are stored but never raise
	 * highestCode. Properties, being a Hashtable, rejects a null job with NullPointerException.
	 */
	public final void registerHandler(int code, BitmapJob job)
	{
		if(handlers.containsKey(new Integer(code)))
		{
			handlers.remove(new Integer(code));
		}
		handlers.put(new Integer(code), job);
		
		if (this.highestCode < code)
		{
			if(code < 900) highestCode = code;
		}
	}

	/**
	 * highestCode is left unchanged after a removal.
	 */
	public final void unregisterHandler(int code)
	{
		if (handlers.containsKey(new Integer(code)))
		{
			handlers.remove(new Integer(code));
		}
	}

	/**
	 * scaleHeight passes fallbackDpi and scaleWidth passes defaultDpi as table entry 1; both are
	 * 2032 as constructed.
	 */
	protected final int scaleHeight(int oldDensity, int newDensity, int value)
	{
		return scaleValue(oldDensity, newDensity, value, this.fallbackDpi);
	}
	
	protected final int scaleWidth(int oldDensity, int newDensity, int value)
	{
		return scaleValue(oldDensity, newDensity, value, this.defaultDpi);
	}
	
	/**
	 * Densities are 1-based indexes into the table. Equal densities, or an index past 4, return
	 * value unchanged; a density of 0 or below, when the two differ, throws
	 * ArrayIndexOutOfBoundsException. Otherwise value × 2 × new / old is halved: old 2, new 1 and
	 * value 100 give 200 × 2032 / 14400 = 28, then 14.
	 */
	private static int scaleValue(int oldDensity, int newDensity, int value, int fallback)
	{
		int[] array = new int[4];
		array[0] = fallback;
		array[1] = 14400;
		array[2] = 10000;
		array[3] = 25400;
				
		oldDensity--;
		newDensity--;
		
		if ((oldDensity != newDensity) && (oldDensity < array.length) && (newDensity < array.length))
		{
			value = value << 1;
			value *= array[newDensity];
			value = (value / array[oldDensity]);
			// Shifting right and adding the dropped bit rounds up when the doubled quotient is
			// odd: 29 gives 15.
			value = (value >> 1) + (value & 1);
		}
		return value;
	}
}
