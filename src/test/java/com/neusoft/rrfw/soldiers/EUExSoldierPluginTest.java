/*
 * initEssentialDate extracts the zip of CSV files bundled in the assets into plugin.path, imports
 * them into DBHelper's tables and reports 'success' or 'error' through onInitEssentialDate. The
 * first test checks the three tables' rows, that the folder is emptied afterwards, and that a
 * second import leaves exactly the same rows. The second test hides the zip with a context whose
 * assets are the system's and expects 'error'.
 */
package com.neusoft.rrfw.soldiers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zywx.wbpalmstar.engine.Start;

@RunWith(RobolectricTestRunner.class)
public class EUExSoldierPluginTest {

	private static final String SUCCESS = "javascript:if(uexSoldierPlugin.onInitEssentialDate){uexSoldierPlugin.onInitEssentialDate('success');}";

	@Test
	public void importsTheZippedCsvFilesOnceAndRemovesThem() throws Exception {
		Start page = new Start().open();
		EUExSoldierPlugin plugin = (EUExSoldierPlugin) page.call("uexSoldierPlugin.initEssentialDate()");
		page.await(SUCCESS);
		assertTables(page.activity);
		// Nothing may be left in the extraction folder after the import.
		assertArrayEquals(new String[0], new File(plugin.path).list());

		// Cleared so that await needs the second call's own success.
		page.scripts.clear();
		page.call("uexSoldierPlugin.initEssentialDate()");
		page.await(SUCCESS);
		// Exactly the same rows: a second import must not add duplicates.
		assertTables(page.activity);
	}

	@Test
	public void answersErrorWithoutTheZip() throws Exception {
		Start page = new Start().open();
		// The system's assets lack the app's zip, so the plug-in can't find it.
		Context noZip = new ContextWrapper(page.activity) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		// Built directly rather than through Start, so that it uses the wrapper context.
		new EUExSoldierPlugin(noZip, page.page).initEssentialDate(new String[0]);
		page.await("javascript:if(uexSoldierPlugin.onInitEssentialDate){uexSoldierPlugin.onInitEssentialDate('error');}");
	}

	private static void assertTables(Context context) {
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		assertEquals("[m1|A100|型号一|P1, m2|A200|型号二|P2]", rows(db, "pModelList"));
		assertEquals("[c1|C1|一类, c2|C2|二类]", rows(db, "pClassList"));
		assertEquals("[s1|S1|维修]", rows(db, "serviceTypeList"));
		db.close();
	}

	private static String rows(SQLiteDatabase db, String table) {
		List<String> rows = new ArrayList<String>();
		// Sorting by ID keeps the row order stable for the string comparison.
		Cursor cursor = db.rawQuery("select * from " + table + " order by ID", null);
		while (cursor.moveToNext()) {
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.add(cursor.getString(i));
			}
			// Columns are joined with "|", and the list's toString adds the brackets and ", "
			// between rows.
			rows.add(String.join("|", row));
		}
		cursor.close();
		return rows.toString();
	}
}
