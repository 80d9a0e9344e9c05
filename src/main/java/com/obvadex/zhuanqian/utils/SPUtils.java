/*
 * Wraps SharedPreferences behind a lazily created singleton tied to the application context. Each
 * call picks a preferences file through a SharedType, whose key is the file name and whose mode is
 * the open mode. put chooses the typed setter from the value's runtime class, and get chooses the
 * typed getter from the default's class. Writes go through SharedPreferencesCompat, which applies
 * asynchronously when Editor.apply is found and commits otherwise.
 */
package com.obvadex.zhuanqian.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obvadex.zhuanqian.global.GlobalApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * sp文件读写操作  单例模式
 */
public class SPUtils {
    private static volatile SPUtils instance = null;

    /**
     * Static and set by the private constructor; getEditor and getSharedPreferences refill it from
     * GlobalApplication if it is null.
     */
    private static Context context;

    private SPUtils(Context context){
        this.context = context;
    }


    /**
     * Double-checked creation with the application instance, so no caller context is kept.
     */
    public static SPUtils getInstance() {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null){
                    instance = new SPUtils(GlobalApplication.getInstance());
                }

            }
        }
        return instance;
    }

    /**
     * 检索{@link SharedPreferences} for write.
     *
     * @param type     使用的 {@link SharedType}进行实例化
     * @return 用于写入 {@link SharedPreferences}.
     */
    public Editor getEditor(SharedType type) {
        // Restores the context before use, so no call fails on a null context.
        if(null == context){
            context = GlobalApplication.getInstance();
        }
        return context.getSharedPreferences(type.getKey(),type.getMode())
                .edit();
    }

    /**
     * 检索 {@link SharedPreferences}
     *
     * @return 用于读取的 {@link SharedPreferences}
     */
    public SharedPreferences getSharedPreferences(SharedType type) {
        if(null == context){
            context = GlobalApplication.getInstance();
        }
        return context.getSharedPreferences(type.getKey(),type.getMode());
    }

    /**
     *  向指定的{@link SharedPreferences} 对象中存入指定的 key / value
     * @param type 用于sharedPreferences
     * @param key 对应的key
     * @param value Object data
     */
    public void put(SharedType type, String key, Object value) {
        // A null value writes nothing and leaves any stored value unchanged; use remove to delete.
        if(null != value) {
            Editor editor = getEditor(type);

            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                // Any other type is stored as its toString text, e.g. a Double 1.5 becomes "1.5"
                // and can only be read back as a String.
                editor.putString(key, value.toString());
            }

            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     *  获取 value
     * @param type 用于sharedPreferences
     * @param key 对应的key
     * @param defaultObject 和 value匹配的默认值
     * @return Object data
     */
    public Object get(SharedType type, String key, Object defaultObject) {
        SharedPreferences sp = getSharedPreferences(type);

        // The default's class picks the getter, and reading a key stored with another type throws
        // ClassCastException; e.g. stored "1.5" read with default "" returns "1.5" but with 0f
        // throws.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // A null or unsupported default returns null even when the key exists.
        return null;
    }

    /**
     *移除指定 sharedPreferences中的value 通过key索引
     * @param type 使用的sharedPreferences
     * @param key 对应的key
     */
    public void remove(SharedType type, String key) {
        Editor editor = getEditor(type);
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有存入{@link SharedPreferences}.
     *@param type 对应的 {@link SharedPreferences}
     */
    public void clear(SharedType type) {
        Editor editor = getEditor(type);
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 检测{@link SharedPreferences}是否包含指定key的value.
     * @param type 使用的 {@link SharedPreferences}
     * @param key 用于索引 value的 key.
     */
    public boolean contains(SharedType type,String key) {
        SharedPreferences sp = getSharedPreferences(type);
        return sp.contains(key);
    }

    /**
     * 返回所有指定sharesPerferences文件中的内容
     * @param type 使用的 {@link SharedPreferences}
     * @return a map containing a list of pairs key/value representing
     * the preferences.
     */
    public Map<String, ?> getAll(SharedType type) {
        SharedPreferences sp = getSharedPreferences(type);
        return sp.getAll();
    }

    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the class loads; null when Editor has no apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        //反射查找apply（）方法
        @SuppressWarnings({ "unchecked", "rawtypes" }) private static Method findApplyMethod() {
            try {
                Class clz = Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        public static void apply(Editor editor) {
            try {
                // apply updates memory at once and writes to disk in the background; any
                // reflection error is swallowed and the code falls through to commit, which writes
                // synchronously.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }

    /***
     * 获取app主题设置
     */
    public boolean getTheme(){
        SharedPreferences  sp = getSharedPreferences(SharedType.EM_MYINFO);
        // Returns true when "theme" has never been stored.
        return sp.getBoolean("theme",true);
    }
}
