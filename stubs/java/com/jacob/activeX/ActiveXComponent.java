/*
 * Stand-in for JACOB with Microsoft Word, which need Windows and COM: not JACOB.
 * It behaves as a plain Word over text documents: Documents.Open reads the file
 * and makes it the document the Selection works in, Selection.EndKey keeps to the
 * end, InsertBreak adds a page break (a form feed), insertFile appends that file,
 * SaveAs writes the document (format 17, PDF, writes the same content: there is
 * no renderer), Close and Quit let go.
 */
package com.jacob.activeX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {

	private ByteArrayOutputStream document;

	public ActiveXComponent(String programId) {
		super(null);
	}

	public void setProperty(String name, Variant value) {
		// Visible: there is nothing to show
	}

	public Variant getProperty(String name) {
		return new Variant(new Dispatch(this));
	}

	public Variant invoke(String name, Variant[] args) {
		return handle(name, args);
	}

	/**
	 * Carries out a method of the application, its Documents, Selection or open document.
	 */
	public Variant handle(String name, Object[] args) {
		try {
			if (name.equals("Open")) {
				document = new ByteArrayOutputStream();
				document.write(Files.readAllBytes(Paths.get(args[0].toString())));
				return new Variant(new Dispatch(this));
			} else if (name.equals("InsertBreak")) {
				document.write('\f');
			} else if (name.equals("insertFile")) {
				document.write(Files.readAllBytes(Paths.get(args[0].toString())));
			} else if (name.equals("SaveAs")) {
				Files.write(Paths.get(args[0].toString()), document.toByteArray());
			} else if (name.equals("Close") || name.equals("Quit")) {
				document = null;
			} else if (!name.equals("EndKey")) {
				throw new UnsupportedOperationException(name);
			}
			return new Variant(null);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
