/*
 * Tests ExcelWriter by reading back the workbooks it writes under the servlet context's real path
 * with JXL. One test builds a new workbook with a row-number column, headers and an extra cell,
 * then sends it; the other fills a template workbook without headers or row numbers.
 */
package elvirio.starshine.common.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import elvirio.starshine.common.WebTestSupport;

public class ExcelWriterTest extends WebTestSupport {

	/**
	 * Data keys are lower-case name and age, while the tests pass upper-case NAME and AGE as the
	 * column list.
	 */
	private static List data() {
		List data = new ArrayList();
		String[][] rows = { { "Li", "30" }, { "Wang", "41" } };
		for (String[] row : rows) {
			HashMap map = new HashMap();
			map.put("name", row[0]);
			map.put("age", row[1]);
			data.add(map);
		}
		return data;
	}

	private static Sheet sheet(String fileName) throws Exception {
		// Reads the first sheet of the file written under the web root.
		return Workbook.getWorkbook(new File(servletContext.getRealPath(fileName))).getSheet(0);
	}

	@Test
	public void newWorkbookWithRowNumbersHeadersValuesAndOtherData() throws Exception {
		ExcelWriter writer = new ExcelWriter("report.xls", new MockHttpServletRequest(servletContext));
		// The extra cell {"1", "3", "Total 71"} is read back at column 2, row 3.
		writer.write(new String[][] { { "1", "3", "Total 71" } }, data(), new String[] { "Name", "Age" },
				new String[] { "NAME", "AGE" }, true);
		Sheet sheet = sheet("report.xls");
		// The first row holds the row-number header followed by the given headers.
		assertEquals("序号 Name Age", sheet.getCell(0, 0).getContents() + " " + sheet.getCell(1, 0).getContents() + " "
				+ sheet.getCell(2, 0).getContents());
		// Row 2 is the second data row, numbered 2.
		assertEquals("2 Wang 41", sheet.getCell(0, 2).getContents() + " " + sheet.getCell(1, 2).getContents() + " "
				+ sheet.getCell(2, 2).getContents());
		assertEquals("Total 71", sheet.getCell(2, 3).getContents());
		MockHttpServletResponse response = new MockHttpServletResponse();
		writer.send(response);
		assertEquals("attachment; filename=\"report.xls\"", response.getHeader("Content-disposition"));
		// 0xD0 is the first byte of the OLE compound file signature that .xls files start with.
		assertEquals((byte) 0xD0, response.getContentAsByteArray()[0]);
		// send removes the file from the web root once it is sent.
		assertFalse(new File(servletContext.getRealPath("report.xls")).exists());
	}

	@Test
	public void fromATemplateWorkbook() throws Exception {
		// The template has one sheet, named Template, with Title at column 4, row 0.
		File template = File.createTempFile("template", ".xls");
		WritableWorkbook workbook = Workbook.createWorkbook(template);
		workbook.createSheet("Template", 0).addCell(new Label(4, 0, "Title"));
		workbook.write();
		workbook.close();
		// With no extra cells, no headers and no row numbers, data starts at column 0, row 0 and
		// leaves Title at column 4 untouched.
		new ExcelWriter(template, "filled.xls", new MockHttpServletRequest(servletContext)).write(null, data(), null,
				new String[] { "NAME", "AGE" }, false);
		Sheet sheet = sheet("filled.xls");
		assertEquals("Template", sheet.getName());
		// Li sits at column 0, row 0 and Wang's age 41 at column 1, row 1.
		assertEquals("Title Li 41", sheet.getCell(4, 0).getContents() + " " + sheet.getCell(0, 0).getContents() + " "
				+ sheet.getCell(1, 1).getContents());
		// Without send the output stays in the web root, so the test deletes it.
		new File(servletContext.getRealPath("filled.xls")).delete();
		template.delete();
	}
}
