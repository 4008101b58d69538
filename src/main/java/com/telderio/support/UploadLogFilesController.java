/*
 * Holds a multipart/form-data body as a list of named parts, each backed by text, bytes or a file
 * path. MultipartData can report the body length and write the body to a stream, and
 * uploadLogFiles creates one. getContentLength counts the same pieces that write emits, in the
 * same order, so the two methods must change together.
 */
package com.telderio.support;

import android.app.Activity;

import com.telderio.ui.controllers.VSTAbstrController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class UploadLogFilesController extends VSTAbstrController {
	
	public UploadLogFilesController(Activity activity) {
		super(activity);
	}

	@Override
	public void cleanUp() {

	}
	
	
	public void uploadLogFiles(){
		new MultipartData();
		
	}

	
	
	
	/**
	 * One form field. When fileName is set, the content is streamed from that path at write time
	 * and data is ignored.
	 */
	private static class Part {
		public String  name;
		public String  contentType;
		public String  fileName;
		public byte[] data;
		
		public Part(String name, String contentType, String fileName, byte[] data) {
			this.name = name;
			this.contentType = contentType;
			this.fileName = fileName;
			this.data = data;
		}
	}
	private class MultipartData {
		private String boundary = null;
		
		private List<Part> parts;
		
		public MultipartData()  {
			parts = new ArrayList<Part>();
			boundary = generateBoundary();
		}
		
		/**
		 * Builds 16 dashes followed by 16 random decimal digits, 32 chars in all, which matches
		 * the initial capacity of 0x20.
		 */
		private String generateBoundary() {
			SecureRandom random = new SecureRandom();
			
			StringBuilder buffer = new StringBuilder(0x20).append("----------------");
			
			for(int i = 0; i < 0x10; i += 1) {
				buffer.append((char)(random.nextInt(10) + (int)('0')));
			}
			
			return buffer.toString();
		}
		
		/**
		 * A null value gives null, which later writes no content. An encoding failure gives an
		 * empty array.
		 */
		public byte[] getUTF8Bytes(String value) {
			if(value == null) return null;
			
			try {
				return value.getBytes("UTF-8");
			} catch(Exception e) { }
			
			return new byte[0];
		}
		
		/**
		 * A part added without a content type is written with no Content-Type header.
		 */
		public void add(String name, String value) {
			byte[] data = getUTF8Bytes(value);
			
			parts.add(new Part(name, null, null, data));
		}
		
		public void add(String name, String value, String contentType) {
			byte[] data = getUTF8Bytes(value);
			
			parts.add(new Part(name, contentType, null, data));
		}
		
		public void add(String name, byte[] value) {
			parts.add(new Part(name, null, null, value));
		}
		
		public void add(String name, byte[] value, String contentType) {
			parts.add(new Part(name, contentType, null, value));
		}
		
		/**
		 * The file is only opened at write time. The header carries just the last path segment
		 * from File.getName.
		 */
		public void addFile(String name, String fileName, String contentType) {
			parts.add(new Part(name, contentType, fileName, null));
		}

		public String getBoundary() {
			return boundary;
		}
		
		/**
		 * Adds up the size of each part's framing, headers and content, then the closing boundary.
		 * Lengths of names, file names and content types are counted in chars, so they agree with
		 * write only while those strings are ASCII. Example: with a 32-char boundary and one part
		 * named "a" holding "hi", the total is 36 + 40 + 2 + 2 + 2 + 2 = 84, plus 38 for the
		 * closing line, which gives 122.
		 */
		public long getContentLength() {
			long size = 0;
			
			for(Part part:parts) {
				File file = (part.fileName == null)?null:new File(part.fileName);
				// Start Boundary
				size += 2L + boundary.length() + 2L; // (--)Boundary(\r\n)
				size += 39; // Content-Disposition: form-data; name=""
				size += part.name.length(); // Name
				
				if(file != null) {
					size += 13; // ; filename=""
					size += file.getName().length(); // File name
				}
				size += 2L; // (\r\n)
				
				if(part.contentType != null) {
					size += 14; // Content-Type: 
					size += part.contentType.length(); // Content Type
					size += 2L; // (\r\n)
				}
				
				size += 2L; // (\r\n)
				
				if(file != null) {
					// The file size is read now, so the file must not change before write copies
					// it.
					size += file.length();
				} else if(part.data != null) {
					size += part.data.length;
				}
				
				size += 2L; // (\r\n)
			}
			
			size += 2L; // (--)
			size += boundary.length();
			size += 2L; // (--)
			size += 2L; // (\r\n)
			
			return size;
		}
		
		/**
		 * Each part is written as a boundary line, a Content-Disposition line, an optional
		 * Content-Type line, a blank line, the content and a CRLF. The body ends with the boundary
		 * enclosed in dashes.
		 */
		public void write(OutputStream os) throws IOException {
			byte[] dash   = "--".getBytes();
			byte[] crlf   = "\r\n".getBytes();
			byte[] bBytes = boundary.getBytes();
			byte[] ctText = "Content-Type: ".getBytes();
			
			for(Part part:parts) {
				File file = (part.fileName == null)?null:new File(part.fileName);
				
				// Boundary
				os.write(dash);        // (--)
				os.write(bBytes);      // Boundary
				os.write(crlf);        // (\r\n)
					
				if(file == null) {
					os.write(getUTF8Bytes("Content-Disposition: form-data; name=\"" + part.name + "\"\r\n"));
				} else {
					os.write(getUTF8Bytes("Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\"" + file.getName() + "\"\r\n"));
				}
				
				if(part.contentType != null) {
					os.write(ctText);                          // Content-Type
					os.write(getUTF8Bytes(part.contentType));  // Content Type
					os.write(crlf);                            // (\r\n)
				}
				
				os.write(crlf);
				
				if(file != null) {
					// Closed in the finally block, even if copying fails partway.
					FileInputStream fis = new FileInputStream(file);
					
					try {
						copyContent(fis, os);
					} finally {
						fis.close();
					}
				} else if(part.data != null) {
					os.write(part.data);
				}
				
				os.write(crlf);
			}
			
			// End Boundary
			os.write(dash);        // (--)
			os.write(bBytes);      // Boundary
			os.write(dash);        // (--)
			os.write(crlf);
		}
		
		/**
		 * Copies in 1024-byte chunks until read returns -1. Zero-length reads write nothing and do
		 * not stop the loop.
		 */
		public void copyContent(InputStream  is, OutputStream os) throws IOException {
			int    read   = 0;
			byte[] buffer = new byte[1024];
			
			while((read = is.read(buffer)) >= 0) {
				if(read > 0) os.write(buffer, 0, read);
			}
		}
	}
}
