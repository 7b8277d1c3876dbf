/*
 * Stand-in for xUtils 2's DbUtils over Android SQLite: one database file, a table per entity class (the
 * class name with dots turned into '_'), created on first use, a column per public non-static field
 * (String -> TEXT, int -> INTEGER, boolean -> INTEGER 0/1), the field `id` as TEXT PRIMARY KEY.
 * Every value goes in as a bind argument. No checked exceptions. create() gives one shared instance (one
 * connection) per database file.
 */
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static DbUtils instance;

	private final SQLiteDatabase db;
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** 同一个数据库文件只开一个连接（xUtils 2 也按库名缓存 DbUtils） */
	public static synchronized DbUtils create(Context context) {
		Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
		String path = appContext.getDatabasePath(DB_NAME).getPath();
		if (instance == null || !path.equals(instance.db.getPath()) || !instance.db.isOpen()) {
			if (instance != null) {
				instance.db.close();
			}
			instance = new DbUtils(appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
		}
		return instance;
	}

	/** 无记录时返回 null */
	public <T> T findById(Class<T> entityType, Object idValue) {
		List<T> list = query(entityType, "SELECT * FROM " + table(entityType) + " WHERE \"id\" = ?",
				new String[] { String.valueOf(idValue) });
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> entityType) {
		return query(entityType, "SELECT * FROM " + table(entityType), null);
	}

	public <T> List<T> findAll(Class<T> entityType, String orderByColumn, boolean desc) {
		return query(entityType, "SELECT * FROM " + table(entityType) + " ORDER BY " + quote(orderByColumn)
				+ (desc ? " DESC" : " ASC"), null);
	}

	public long count(Class<?> entityType) {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table(entityType), null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void deleteAll(Class<?> entityType) {
		db.execSQL("DELETE FROM " + table(entityType));
	}

	public void deleteById(Class<?> entityType, Object idValue) {
		db.execSQL("DELETE FROM " + table(entityType) + " WHERE \"id\" = ?", new Object[] { String.valueOf(idValue) });
	}

	/** 按 id 插入或替换 */
	public void saveOrUpdate(Object entity) {
		Class<?> type = entity.getClass();
		List<Field> fields = columns(type);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Object[] values = new Object[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (i > 0) {
				names.append(',');
				marks.append(',');
			}
			names.append(quote(field.getName()));
			marks.append('?');
			Object value = get(field, entity);
			values[i] = value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value;
		}
		// A null String id matches no existing row, since SQLite allows several NULL keys, so each
		// such save adds a row. An int id is stored as given, 0 included, with none of the
		// auto-increment xUtils 2 gives an int id.
		db.execSQL("INSERT OR REPLACE INTO " + table(type) + " (" + names + ") VALUES (" + marks + ")", values);
	}

	/** 表名；第一次用到时建表 */
	private String table(Class<?> type) {
		String name = quote(type.getName().replace('.', '_').replace('$', '_'));
		if (!createdTables.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			List<Field> fields = columns(type);
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);
				Class<?> t = field.getType();
				if (i > 0) {
					sql.append(", ");
				}
				sql.append(quote(field.getName())).append(t == String.class ? " TEXT" : " INTEGER");
				if ("id".equals(field.getName())) {
					sql.append(" PRIMARY KEY");
				}
			}
			db.execSQL(sql.append(')').toString());
			createdTables.add(type);
		}
		return name;
	}

	/** 列：public、非 static、非 final 的 String/int/boolean 字段 */
	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		// Only public fields of type String, int or boolean become columns, and getFields also
		// returns inherited public ones; xUtils 2 also maps non-public fields and types such as
		// long, Date or byte[].
		for (Field field : type.getFields()) {
			Class<?> t = field.getType();
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			if (t == String.class || t == int.class || t == boolean.class) {
				list.add(field);
			}
		}
		return list;
	}

	private <T> List<T> query(Class<T> entityType, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		List<Field> fields = columns(entityType);
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				T entity = entityType.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> t = field.getType();
					if (t == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (t == int.class) {
						field.setInt(entity, cursor.getInt(index));
					} else {
						field.setBoolean(entity, cursor.getInt(index) != 0);
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
