/*
 * Builds an .xls spreadsheet on disk with the jxl library and then streams it to an HTTP response.
 * The constructors resolve the output file as the directory from StringUtil.getDirectoryPath plus
 * the given name, and can take an optional template workbook. write fills sheet 0 with a header
 * row, one row per map in the list, and extra positioned cells. send reads the file written at
 * that same path, so write must run first. send deletes the file afterwards, so a second send
 * fails when it opens the file.
 */
package elvirio.starshine.common.excel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import elvirio.starshine.common.util.FileUtil;
import elvirio.starshine.common.util.StringUtil;

public class ExcelWriter {
	/**
	 * Template workbook to copy from; when null, write starts from a new workbook with a single
	 * blank sheet.
	 */
	private File srcpath = null;
	private File path = null;
	/**
	 * Serves both as the file name in the output directory and as the download name handed to
	 * FileUtil.downLoadFile.
	 */
	private String fileName = "";

	public ExcelWriter(String fileName, HttpServletRequest request)
			throws Exception {
		String path = StringUtil.getDirectoryPath(request, this.getClass());

		this.path = new File(path + "/" + fileName);
		this.fileName = fileName;
	}

	public ExcelWriter(File srcpath, String fileName,
			HttpServletRequest request) {
		this.srcpath = srcpath;

		String path = StringUtil.getDirectoryPath(request, this.getClass());

		this.path = new File(path + "/" + fileName);
		this.fileName = fileName;
	}

	public void write(String[][] otherdata, List data, String[] colName,
			String[] colField, boolean containRowNumber) throws Exception {
		Workbook rw = null;
		WritableWorkbook wwb = null;
		try {
			// Any earlier file at the output path is removed before the workbook is created over
			// it.
			if (path.exists()) {
				path.delete();
			}

			if (srcpath != null) {
				// The template is copied into the output file, so sheet 0 below is the template's
				// first sheet.
				rw = Workbook.getWorkbook(this.srcpath);
				wwb = Workbook.createWorkbook(this.path, rw);
			} else {
				wwb = Workbook.createWorkbook(this.path);

				wwb.createSheet("第1页", 0);
			}

			WritableSheet ws = wwb.getSheet(0);

			// data
			if (data != null) {
				WritableFont wf = new WritableFont(WritableFont
						.createFont("宋体"), 10);
				WritableCellFormat wcfF = new WritableCellFormat(wf);
				wcfF.setVerticalAlignment(VerticalAlignment.CENTRE);
				wcfF.setAlignment(Alignment.CENTRE);
				wcfF.setWrap(true);
				wcfF.setBorder(Border.ALL, BorderLineStyle.THIN);

				// Column 0 is narrow for the row-number column; without row numbers, a written
				// header widens it to 16 in the loop below.
				ws.setColumnView(0, 6);

				int col, beginRow = 0;
				int beginCol = 0;

				// col name
				if (colName != null) {
					// The loop is bounded by colField.length, so colName needs at least as many
					// entries as colField.
					for (int j = 0; j < colField.length; j++) {
						col = j + beginCol;

						// Row numbers push every field one column right: with row numbers and
						// three fields, the headers fill columns 0 to 3.
						if (j == 0 && containRowNumber) {
							Label labValue = new Label(col, beginRow, "序号",
									wcfF);
							ws.addCell(labValue);

							Label labValue2 = new Label(col + 1, beginRow,
									colName[j], wcfF);
							ws.addCell(labValue2);

							ws.setColumnView(col + 1, 16);
						} else {
							if (containRowNumber) {
								col += 1;
							}

							Label labValue = new Label(col, beginRow,
									colName[j], wcfF);
							ws.addCell(labValue);
							ws.setColumnView(col, 16);
						}
					}

					// With a header, data starts on row 1; without one, it starts on row 0.
					beginRow++;
				}

				for (int i = 0; i < data.size(); i++) {
					// Each element must be a HashMap keyed by lowercased field names with String
					// values; a missing key writes a null label.
					HashMap hm = (HashMap) data.get(i);

					for (int j = 0; j < colField.length; j++) {
						col = j + beginCol;
						// 需要序号时第一列写序号，字段整体右移一列
						if (j == 0 && containRowNumber) {
							Label index = new Label(col, i + beginRow, String
									.valueOf(i + 1), wcfF);
							ws.addCell(index);

							Label labValue = new Label(col + 1, i + beginRow, (String) hm
									.get(colField[j].toLowerCase()), wcfF);
							ws.addCell(labValue);

						} else {

							if (containRowNumber) {
								col += 1;
							}

							String value = (String) hm.get(colField[j]
									.toLowerCase());

							Label labValue = new Label(col, i + beginRow,
									value, wcfF);
							ws.addCell(labValue);

						}
					}
				}
			}

			if (otherdata != null) {
				WritableFont wf2 = new WritableFont(WritableFont
						.createFont("宋体"), 10);
				WritableCellFormat wcfF2 = new WritableCellFormat(wf2);
				wcfF2.setVerticalAlignment(VerticalAlignment.CENTRE);
				wcfF2.setAlignment(Alignment.RIGHT);
				wcfF2.setWrap(true);

				// Each entry is {column, row, text}, with column and row as decimal strings. Only
				// the column moves right with row numbers, so {"2","5","x"} lands at column 3, row
				// 5; the row counts from the top, header included.
				for (int i = 0; i < otherdata.length; i++) {
					if (containRowNumber) {
						Label cell = new Label(Integer
								.parseInt(otherdata[i][0]) + 1, Integer
								.parseInt(otherdata[i][1]), otherdata[i][2],
								wcfF2);
						ws.addCell(cell);
					} else {
						Label cell = new Label(Integer
								.parseInt(otherdata[i][0]), Integer
								.parseInt(otherdata[i][1]), otherdata[i][2],
								wcfF2);
						ws.addCell(cell);
					}
				}
			}

			// Nothing reaches the file until this call.
			wwb.write();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			// The output workbook is closed before the template it was copied from.
			try {
				if (wwb != null) {
					wwb.close();
					wwb = null;
				}
				if (rw != null) {
					rw.close();
					rw = null;
				}
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}

	public void send(HttpServletResponse response) throws Exception {
		FileInputStream finput = null;
		BufferedInputStream binput = null;
		OutputStream out = null;
		try {
			out = response.getOutputStream();
			finput = new FileInputStream(path);
			binput = new BufferedInputStream(finput);
			FileUtil.downLoadFile(binput, this.fileName, response);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (binput != null) {
				binput.close();
				binput = null;
			}
			if (finput != null) {
				finput.close();
				finput = null;
			}

			// The file is deleted even when the download fails.
			path.delete();
			if (out != null) {
				out.close();
				out = null;
			}
		}
	}

	
}
