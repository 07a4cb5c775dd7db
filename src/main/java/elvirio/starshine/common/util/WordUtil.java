/*
 * Drives Word through the JACOB COM bridge, either to save one document as PDF or to join several
 * documents into one Word or PDF file. Each conversion loads the native JACOB library, starts a
 * hidden Word instance, opens the first document and saves it to the target path. In finally it
 * closes the document without saving and quits Word, even when a step fails. mergeWord also
 * brackets its work with COM thread setup and release.
 */
package elvirio.starshine.common.util;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class WordUtil {

	/**
	 * 合并Word文档到Word文档
	 * 
	 * @param files
	 * @param targetFilePath
	 * @throws Exception
	 */
	public void mergeWordToWord(List<String> files, String targetFilePath) throws Exception {
		mergeWord(files, targetFilePath, "Word");
	}

	/**
	 * 合并Word文档到Pdf文档
	 * 
	 * @param files
	 * @param targetFilePath
	 * @throws Exception
	 */
	public void mergeWordToPdf(List<String> files, String targetFilePath) throws Exception {
		mergeWord(files, targetFilePath, "Pdf");
	}

	/**
	 * Word文档转换为Pdf文档
	 * 
	 * @param filePath
	 * @param targetFilePath
	 * @throws Exception
	 */
	public void wordToPdf(String filePath, String targetFilePath) throws Exception {
		Dispatch document = null;
		ActiveXComponent word = null;
		try {
			// 加载DLL动态链接库文件
			loadDll();
			word = new ActiveXComponent("Word.Application");
			word.setProperty("Visible", new Variant(false));
			Dispatch docs = word.getProperty("Documents").toDispatch();
			// The third Open argument, true, is Word's ReadOnly flag, so the source file is not
			// changed.
			document = Dispatch
					.invoke(docs, "Open", Dispatch.Method,
							new Object[] { filePath, new Variant(false), new Variant(true) },
							new int[1])
					.toDispatch();
			// This save passes format code 17, the same code the Pdf branch of mergeWord uses.
			Dispatch.call(document, "SaveAs", new Object[] { targetFilePath, 17 });
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			// 关闭文档并关闭word
			closeDocument(document);
			closeWord(word);
		}
	}

	/**
	 * 合并Word文档
	 * 
	 * @param files
	 * @param targetFilePath
	 * @param targetFileType
	 * @throws Exception
	 */
	private void mergeWord(List<String> files, String targetFilePath, String targetFileType)
			throws Exception {
		// COM is initialised on this thread before any Word call, and it is released in finally.
		ComThread.InitSTA(true);
		Dispatch document = null;
		ActiveXComponent word = null;
		try {
			// An empty list does nothing and creates no target file.
			if (files.size() > 0) {
				// 加载DLL动态链接库文件
				loadDll();
				word = new ActiveXComponent("Word.Application");
				word.setProperty("Visible", new Variant(false));
				Dispatch docs = word.getProperty("Documents").toDispatch();
				document = Dispatch
						.invoke(docs, "Open", Dispatch.Method,
								new Object[] { files.get(0), new Variant(false), new Variant(true) },
								new int[3])
						.toDispatch();
				// Every later file is appended in order: the selection moves to the end, a break
				// is inserted, then the file is inserted. Three files give the first followed by
				// two appended parts.
				for (int i = 1; i < files.size(); i++) {
					Dispatch.call(word.getProperty("Selection").toDispatch(), "EndKey",
							new Object[] { "6" });
					Dispatch.call(word.getProperty("Selection").toDispatch(), "InsertBreak",
							new Object[] { new Variant(7) });
					Dispatch.invoke(word.getProperty("Selection").toDispatch(), "insertFile",
							Dispatch.Method,
							new Object[] { files.get(i), "", new Variant(false), new Variant(false),
									new Variant(false) },
							new int[3]);
				}
				// A targetFileType other than "Word" or "Pdf" saves nothing, and the merge is lost
				// when the document closes.
				if (targetFileType.equals("Word")) {
					Dispatch.invoke(document, "SaveAs", Dispatch.Method, new Object[] {
							targetFilePath }, new int[3]);
				} else {
					if (targetFileType.equals("Pdf")) {
						Dispatch.call(document, "SaveAs", new Object[] { targetFilePath, 17 });
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			// 关闭文档并关闭word
			closeDocument(document);
			closeWord(word);
			ComThread.Release();
		}
	}

	/**
	 * 加载DLL动态链接库文件
	 * 
	 * @throws Exception
	 */
	private void loadDll() throws Exception {
		File file = null;
		String name = "";
		String fileName = "";
		String systemNum = System.getProperty("os.arch");

		// os.arch chooses the x86 or x64 library. Any other value leaves both names empty.
		if (systemNum.equals("x86")) {
			name = "jacob-1.17-x86";
			fileName = "jacob-1.17-x86.dll";
		} else if (systemNum.equals("x64") || systemNum.equals("amd64")) {
			name = "jacob-1.17-x64";
			fileName = "jacob-1.17-x64.dll";
		}
		// 获得库路径
		String libPath = System.getProperty("java.library.path");
		// The library path is split on ';', the Windows path separator.
		String[] libPaths = libPath.split(";");
		for (String path : libPaths) {
			file = new File(path);
			// The first existing directory that lacks the dll gets it copied from the classpath,
			// the library is loaded, and the loop stops. Directories that already hold the dll are
			// passed over.
			if (file.exists()) {
				file = new File(path + "\\" + fileName);
				if (!file.exists()) {
					InputStream is = WordUtil.class.getClassLoader()
							.getResourceAsStream(fileName);
					FileUtil.writeFile(is, file);
					System.loadLibrary(name);
					break;
				}
			}
		}
	}

	/**
	 * 关闭文档
	 * 
	 * @param document
	 * @throws Exception
	 */
	private void closeDocument(Dispatch document) throws Exception {
		if (document != null) {
			// Closing with false discards unsaved changes, including a merge whose target type was
			// not saved.
			Dispatch.call(document, "Close", new Object[] { new Variant(false) });
			document = null;
		}
	}

	/**
	 * 关闭word
	 * 
	 * @param word
	 * @throws Exception
	 */
	private void closeWord(ActiveXComponent word) throws Exception {
		if (word != null) {
			// Quit ends the Word instance that the caller started.
			word.invoke("Quit", new Variant[0]);
			word = null;
		}
	}
}
