/*
 * Resolves this app's own resources by name at run time through Resources.getIdentifier, using the
 * context's package name. The id getters return 0 when a name is not found or the lookup throws.
 * The string getters catch the resulting failure, log it and return an empty string.
 */
package velvilia.plat.util;

import android.content.Context;

/**
 * 用于查询自身的资源id
 */
public class ResourceLookup {

	private static final String TAG = Logger.getTag(ResourceLookup.class);
	
	/**
	 * className is passed as the resource type, such as "string" or "layout". Together with the
	 * package name and the resource name, it identifies one entry.
	 */
	private static int getResourceId(Context context, String name, String className){
        int ret=0;
		try {
			ret = context.getResources().getIdentifier(name,
					className, context.getPackageName());

		} catch (Exception e) {
			Logger.logException(TAG, e.getMessage(), e);
		}
		
		return ret;
	}
   
	/**
     * get resource string
     *
     * @param context Context.
     * @param name String.
     */
    public static String getString(Context context, String name) {
        String ret = "";
        try {
        	int id = getResourceId(context, name,"string");
            // An id of 0 makes getString throw Resources.NotFoundException, which is caught below,
            // so a missing name yields "" instead of propagating.
            ret = context.getResources().getString(id); 

        } catch (Exception e) {
        	Logger.logException(TAG, e.getMessage(), e);
        }
        return ret;
    }
    
    /**
     * get plurals string
     */
    public static String getPluralString(Context context,String name,int number,Object... formatArgs){

        String ret = "";
        try {
        	int id = getResourceId(context, name,"plurals");
            // number picks the plural form under the current locale's rules, and formatArgs fill
            // the placeholders of that form.
            ret = context.getResources().getQuantityString(id, number, formatArgs);
        } catch (Exception e) {
        	Logger.logException(TAG, e.getMessage(), e);
        }
        return ret;
    }
    
    /**
     * get format resource string
     */
    public static String getFormattedString(Context context, String name,
                                        Object... formatArgs) {
        String ret = "";
        try {
        	int id = getResourceId(context, name,"string");
            ret = context.getResources().getString(id, formatArgs);
        } catch (Exception e) {
        	Logger.logException(TAG, e.getMessage(), e);
        }
        return ret;
    }
    
    /**
     * 获取布局ID。
     */
    public static int getLayoutId(Context context, String name) {
    	// Callers must check for 0 before inflating a layout with the result.
    	return getResourceId(context,name,"layout");
    }

    /**
     * 获取视图ID
     */
    
    public static int getViewId(Context context, String name) {
    	// A result of 0 means no such view id exists in this package.
    	return getResourceId(context,name,"id");
    }
    
    public static int getPluralsId(Context context, String name) {
    	return getResourceId(context, name, "plurals");
    }

    public static int getDimenId(Context context, String name) {
    	return getResourceId(context, name, "dimen");
    }

}
