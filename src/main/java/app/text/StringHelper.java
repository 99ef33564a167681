/*
 * Static helpers that build strings through concatenation or StringBuilder chains. Some append to
 * a builder the caller owns, and one logs that builder. Others pass an error to c.c.b.a.b.l.a_2.N0
 * or read a binder interface out of a Parcel. Capacity arguments only presize the builder and
 * never limit the result's length.
 */
package app.text;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {

    /**
     * The cause is not attached to the returned exception, and the caller must throw the exception
     * itself.
     */
    public static RemoteException logAndCreateRemoteException(String message, Throwable cause) {
        // Log the exception and create a new RemoteException without a message
        c.c.b.a.b.l.a_2.N0(message, cause);
        return new RemoteException();
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Appends to the caller's builder, so sb keeps the added text, and returns the builder's whole
     * contents. For example, sb "x", a "y", b "z" gives "xyz".
     */
    public static String appendTwoAndBuild(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String appendPositionAndBuild(XmlPullParser parser, StringBuilder sb, String suffix) {
        sb.append(parser.getPositionDescription());
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Returns the builder rather than a String, so callers can keep appending.
     */
    public static StringBuilder buildFourParts(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }

    public static StringBuilder startBuilder(String initial) {
        return new StringBuilder().append(initial);
    }

    /**
     * Changes the caller's builder by appending the fragment's toString before logging all of it
     * under tag.
     */
    public static void logFragmentBuilder(StringBuilder sb, Fragment fragment, String tag) {
        sb.append(fragment);
        Log.d(tag, sb.toString());
    }

    // Wraps the strong binder read from the parcel, then recycles the parcel
    public static IObjectWrapper unwrapBinderInterface(Parcel in) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(in.readStrongBinder());
        // After the recycle the parcel goes back to the pool, so the caller must not read from it
        // again.
        in.recycle();
        return wrapper;
    }

    /**
     * For example, (16, "id=", 5) gives "id=5".
     */
    public static String buildIntString(int capacity, String prefix, int value) {
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    public static String buildMixedString(int capacity, String prefix1, int value1, String prefix2, int value2) {
        return new StringBuilder(capacity).append(prefix1).append(value1).append(prefix2).append(value2).toString();
    }

    public static String buildTwoStrings(int capacity, String a, String b) {
        return new StringBuilder(capacity).append(a).append(b).toString();
    }

    public static String buildThreeStrings(int capacity, String a, String b, String c) {
        return new StringBuilder(capacity).append(a).append(b).append(c).toString();
    }

    public static String appendViewLabel(RecyclerView recyclerView, StringBuilder sb) {
        // The concatenation builds one temporary string before appending it. A null adapter or
        // layout manager shows as "null".
        sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return sb.toString();
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        // A null fragment appears as the text "null".
        return prefix + fragment + suffix;
    }

    public static int lengthWithOffset(String str, int offset) {
        // String.valueOf turns a null str into "null", so lengthWithOffset(null, 1) gives 5 rather
        // than throwing.
        return String.valueOf(str).length() + offset;
    }
}
