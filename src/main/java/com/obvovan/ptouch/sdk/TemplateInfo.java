/*
 * Holds one template's key, size, checksum, file name and modification time, turning the raw date
 * bytes into a Date through Printer.getDate.
 */
package com.obvovan.ptouch.sdk;

import java.util.Date;

public class TemplateInfo
{
    public final int key;

    public final int fileSize;

    public final int checksum;

    public final Date modifiedDate;

    public final String fileName;


	/**
	 * constructor
	 */
    public TemplateInfo(int key, int fileSize, int checksum, byte[] modifiedDate, String fileName)
	{
		this.key = key;
		this.fileSize = fileSize;
		this.checksum = checksum;
		this.fileName = fileName;
		this.modifiedDate = Printer.getDate(modifiedDate);
	}
}
