/*
 * Finds views under a root view, either by numeric id or by id name, which is resolved through
 * reflection on the app's generated R class.
 */
package tv.danmaku.ijk.media.support.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.utils.Logger2;

public class ViewFinder {

    private View root;

    private static final String TAG = "ViewFinder";


    public ViewFinder(View root) {
        this.root = root;
    }


    public View findView(int id) {
        return root.findViewById(id);
    }

    /**
     * A parentId of 0 or less, or a parent that is not found, falls back to searching from the
     * root.
     */
    public View findView(int id, int parentId) {
        View parent = null;
        if (parentId > 0) {
            parent = findView(parentId);
        }
        View child = null;
        if (parent != null) {
            child = parent.findViewById(id);
        } else {
            child = findView(id);
        }
        return child;
    }

    /**
     * Names that cannot be resolved become 0. An empty parentIdName leaves parentId at 0, so the
     * search starts from the root.
     */
    public View findView(String idName, String parentIdName) {
        int resId = getResId(root.getContext(), "id", idName);
        int parentId = 0;
        if (!TextUtils.isEmpty(parentIdName)) {
            parentId = getResId(root.getContext(), "id", parentIdName);
        }
        return findView(resId, parentId);
    }


    public static int getIdRes(Context content, String idName) {
        return getResId(content, "id", idName);
    }


    // looks up a resource id of the given type by its field name in R
    private static int getResId(Context context, String class1, String field1) {
        // Returns 0 for a null context, or when the R inner class or the field is absent; such
        // failures are only logged.
        int res = 0;
        if (context != null) {
            try {
                Class pullItemClass = Class.forName("com.dalvavex.video.R$" + class1);
                if (pullItemClass != null) {
                    // The field is static, so the object passed to getInt is ignored.
                    res = pullItemClass.getField(field1).getInt(pullItemClass);
                }
            } catch (Exception e) {
                Logger2.debug(TAG, "class= " + class1 + " field= " + field1 + " e= " + e.getMessage());
            }
        }

        return res;
    }

}
