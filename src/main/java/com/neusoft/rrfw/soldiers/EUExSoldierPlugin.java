/*
 * Loads reference data for the web app into the local database. Each initEssentialDate call starts
 * a thread that copies date.zip from the app assets to the app's external Downloads folder and
 * extracts it there with ZipUtils. It then imports pModel.csv, pClass.csv and serviceType.csv into
 * the matching DBHelper tables, but only into tables that are still empty. Afterwards the files
 * are deleted and the page's uexSoldierPlugin.onInitEssentialDate callback gets "success", or
 * "error" if any step throws.
 */
package com.neusoft.rrfw.soldiers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

@SuppressLint("NewApi")
public class EUExSoldierPlugin extends EUExBase {
	
	public static final String onInitEssentialDate = "uexSoldierPlugin.onInitEssentialDate";
	
	private final String TAG = "EUExSoldierPlugin";
	/**
	 * Folder the zip is extracted into and the CSVs are read from; set once in the constructor.
	 */
	String path;

	public EUExSoldierPlugin(Context context, EBrowserView browserView) {
		super(context, browserView);
		//获取sd卡中的download目录
		path = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
	}
	
	/**
	 * Returns at once; the outcome reaches the page only through the callback.
	 */
	public void initEssentialDate(final String[] parm){
		new Thread(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				
				//用于打印进度
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd H:m:s");
				
				//实例化DBHelper对象
				DBHelper dbHelper = new DBHelper(mContext);
		        SQLiteDatabase db = null;
				
		        Log.e(TAG,"start test :" + sdf.format(new Date()));
				
				try {
					String filePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()+"/temp.zip";
					
					Log.e(TAG,"filePath:"+filePath);
					
					//复制日期压缩包到本地目录
					boolean result = copyFile(filePath);
					
					Log.e(TAG,"result:" + result);
					
			        File file = new File(filePath);
			        //解压压缩包到指定目录下
					ZipUtils.upZipFile(file, path);
					
					//以可读写的方式打开数据库对象
			        db = dbHelper.getWritableDatabase();
					// A non-zero count means an earlier run already loaded this table, so its CSV
					// is skipped. Repeat calls therefore load nothing twice, though the zip is
					// still copied and extracted each time.
					String sql_query = "select count(*) from pModelList";
					//查看数据库对象中是否有数据
					Cursor cur = db.rawQuery(sql_query, new String[]{});
					//如果表中没有数据则将csv文件的数据写入到表中
					int num = 0;
					while (cur.moveToNext()) {
						num = cur.getInt(0);
					}
					cur.close();
					if(num <= 0){
						String sql_insert = "insert into pModelList values(?,?,?,?)";
						// The CSV files are read as GBK text.
						InputStreamReader inputReader = new InputStreamReader(new FileInputStream(path+"/pModel.csv"),"GBK");
				        BufferedReader bufReader = new BufferedReader(inputReader);
				        String line = "";
				        //打印进度
						Log.e(TAG,"start save pModel db:" + sdf.format(new Date()));
						//准备向表中添加数据
						SQLiteStatement stat = db.compileStatement(sql_insert);
				        // One transaction wraps all rows, with a single compiled statement rebound
				        // per row. If a row throws, the finally block ends the transaction without
				        // a success mark, so that table's rows are rolled back.
				        db.beginTransaction();
				        while((line = bufReader.readLine()) != null){
							// Plain comma split with no quote handling; extra columns are ignored.
							// Because split drops trailing empty strings, a row like
							// "id,code,desc," yields three fields and is skipped here.
							String[] arr = line.split(",");
							if(arr.length < 4){
								Log.e(TAG,"insert error :line=" + line);
								continue;
							}
							stat.bindString(1, arr[0]);
							stat.bindString(2, arr[1]);
							stat.bindString(3, arr[2]);
							stat.bindString(4, arr[3]);
							//stat.executeInsert()会返回最后插入记录的主键值
							if (stat.executeInsert() < 0) {
								Log.e(TAG,"insert error :arr=" + arr.toString());
								continue;
							}
						}
				        bufReader.close();
				        // Marking success before ending commits the rows; ending without the mark
				        // would roll them back.
				        db.setTransactionSuccessful();
				        db.endTransaction();//处理完成
						Log.e(TAG,"end pModel---"+sdf.format(new Date()));
					}
					
					//以可读写的方式打开数据库对象
			        db = dbHelper.getWritableDatabase();
					sql_query = "select count(*) from pClassList";
					//查看数据库对象中是否有数据
					cur = db.rawQuery(sql_query, new String[]{});
					//如果表中没有数据则将csv文件的数据写入到表中
					num = 0;
					while (cur.moveToNext()) {
						num = cur.getInt(0);
					}
					cur.close();
					if(num <= 0){
						String sql_insert = "insert into pClassList values(?,?,?)";
						InputStreamReader inputReader = new InputStreamReader(new FileInputStream(path+"/pClass.csv"),"GBK");
				        BufferedReader bufReader = new BufferedReader(inputReader);
				        String line = "";
				        //打印进度
						Log.e(TAG,"start save pClass db:" + sdf.format(new Date()));
						//准备向表中添加数据
						SQLiteStatement stat = db.compileStatement(sql_insert);
				        db.beginTransaction();
				        while((line = bufReader.readLine()) != null){
							String[] arr = line.split(",");
							if(arr.length < 3){
								Log.e(TAG,"insert error :line=" + line);
								continue;
							}
							stat.bindString(1, arr[0]);
							stat.bindString(2, arr[1]);
							stat.bindString(3, arr[2]);
							//stat.executeInsert()会返回最后插入记录的主键值
							if (stat.executeInsert() < 0) {
								Log.e(TAG,"insert error :arr=" + arr.toString());
								continue;
							}
						}
				        bufReader.close();
				        db.setTransactionSuccessful();
				        db.endTransaction();//处理完成
						Log.e(TAG,"end pClass---"+sdf.format(new Date()));
					}
					
					//以可读写的方式打开数据库对象
			        db = dbHelper.getWritableDatabase();
					sql_query = "select count(*) from serviceTypeList";
					//查看数据库对象中是否有数据
					cur = db.rawQuery(sql_query, new String[]{});
					//如果表中没有数据则将csv文件的数据写入到表中
					num = 0;
					while (cur.moveToNext()) {
						num = cur.getInt(0);
					}
					cur.close();
					if(num <= 0){
						String sql_insert = "insert into serviceTypeList values(?,?,?)";
						InputStreamReader inputReader = new InputStreamReader(new FileInputStream(path+"/serviceType.csv"),"GBK");
				        BufferedReader bufReader = new BufferedReader(inputReader);
				        String line = "";
				        //打印进度
						Log.e(TAG,"start save serviceType db:" + sdf.format(new Date()));
						//准备向表中添加数据
						SQLiteStatement stat = db.compileStatement(sql_insert);
				        db.beginTransaction();
				        while((line = bufReader.readLine()) != null){
				        	Log.e(TAG,"line=" + line);
							String[] arr = line.split(",");
							if(arr.length < 3){
								Log.e(TAG,"insert error :line=" + line);
								continue;
							}
							stat.bindString(1, arr[0]);
							stat.bindString(2, arr[1]);
							stat.bindString(3, arr[2]);
							//stat.executeInsert()会返回最后插入记录的主键值
							if (stat.executeInsert() < 0) {
								Log.e(TAG,"insert error :arr=" + arr.toString());
								continue;
							}
						}
				        bufReader.close();
				        //事务在finally中结束
				        db.setTransactionSuccessful();
						Log.e(TAG,"end serviceType---"+sdf.format(new Date()));
					}
					
					//导入数据完成之后就把所有用到的文件删除
					new File(path+"/pModel.csv").delete();
					new File(path+"/pClass.csv").delete();
					new File(path+"/serviceType.csv").delete();
					new File(path+"/temp.zip").delete();
					
					String js = "javascript:if(" + onInitEssentialDate + "){"
							+ onInitEssentialDate + "('" + "success" + "');}";
					onCallback(js);
				} catch (Exception e) {
					Log.e(TAG, "error", e);
					String js = "javascript:if(" + onInitEssentialDate + "){"
							+ onInitEssentialDate + "('" + "error" + "');}";
					onCallback(js);
				}finally{
					// Ends the transaction still open (serviceTypeList's, or one cut short by a failure)
					// and closes the database; failures here are only printed.
					if (db != null) {
						try {
							if (db.inTransaction()) {
								db.endTransaction();
							}
							db.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}
			
		}).start();
	}

	@Override
	protected boolean clean() {
		return false;
	}
	
	//复制文件
	private boolean copyFile(String newPath) throws IOException{
		InputStream inStream = null;
		FileOutputStream fs = null;
		boolean result = false;
		try {
				int bytesum = 0;  
				int byteread = 0;  
				inStream = mContext.getAssets().open("widget/wgtRes/date.zip");
				fs = new FileOutputStream(newPath);  
				byte[] buffer = new byte[1444];  
				while ( (byteread = inStream.read(buffer)) != -1) {  
					// Running byte total, printed after every chunk.
					bytesum += byteread; //字节数 文件大小  
					System.out.println(bytesum);  
					fs.write(buffer, 0, byteread);  
				}  
				// Set only after the read loop reaches end of stream, so an interrupted copy
				// returns false.
				result = true;
		} catch (Exception e) {  
			System.out.println("复制单个文件操作出错");  
			result = false;
		}finally{
			if (inStream != null) {
				inStream.close();
			}
			if (fs != null) {
				fs.close();
			}
		}
		return result;
	}
}
