/*
 * Calls the static helpers of app.text.StringHelper with real Android objects under Robolectric
 * and compares their exact output. Where an expected string holds a fragment, view, layout
 * manager, context or reader, it is built from that object's own toString, so the checks do not
 * depend on hash codes.
 */
package com.nordara.psa;

import static app.text.StringHelper.*;
import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Xml;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** StringHelper's public calls. */
@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {
    @Test
    public void joinsAndBuilds() throws Exception {
        assertEquals("ab", concatTwo("a", "b"));
        assertEquals("abc", concatThree("a", "b", "c"));
        StringBuilder sb = new StringBuilder("x");
        // sb keeps what this call appended: after it, sb holds "xab". The check below then shows
        // logFragmentBuilder appending the fragment to that same builder.
        assertEquals("xab", appendTwoAndBuild(sb, "a", "b"));
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader("<a/>");
        parser.setInput(reader);
        parser.next();
        assertEquals("p:START_TAG (empty) <a>@1:5 in " + reader + "!", appendPositionAndBuild(parser, new StringBuilder("p:"), "!"));
        // The leading int argument never appears in the results. buildFourParts(1, ...) gives just
        // "abcd", and buildMixedString(1, "a", 1, "b", 2) gives "a1b2".
        assertEquals("abcd", buildFourParts(1, "a", "b", "c", "d").toString());
        assertEquals("s", startBuilder("s").toString());
        Fragment fragment = new Fragment();
        logFragmentBuilder(sb, fragment, "T");
        assertEquals("xab" + fragment, sb.toString());
        assertEquals("n5", buildIntString(1, "n", 5));
        assertEquals("a1b2", buildMixedString(1, "a", 1, "b", 2));
        assertEquals("ab", buildTwoStrings(1, "a", "b"));
        assertEquals("abc", buildThreeStrings(1, "a", "b", "c"));
        assertEquals("<" + fragment + ">", concatWithFragment("<", fragment, ">"));
        // A null string does not throw. With offset 2 the result is 6, which is the length of
        // "null" plus 2.
        assertEquals(6, lengthWithOffset(null, 2));
    }

    @Test
    public void labelsExceptionAndBinder() {
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager lm = new LinearLayoutManager(rv.getContext());
        rv.setLayoutManager(lm);
        // The label is the prefix, a space, the view, then its adapter, layout manager and
        // context. The adapter shows as null because none was set.
        assertEquals("L " + rv + ", adapter:null, layout:" + lm + ", context:" + rv.getContext(), appendViewLabel(rv, new StringBuilder("L")));
        RemoteException ex = logAndCreateRemoteException("m", new IllegalStateException());
        // Neither the message "m" nor the IllegalStateException ends up in the returned exception.
        assertNull(ex.getMessage());
        assertNull(ex.getCause());
        Binder binder = new Binder();
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(binder);
        // Rewinding to position 0 lets the helper read back the binder just written. Since the
        // binder is in-process, asBinder gives back the very same object.
        parcel.setDataPosition(0);
        assertSame(binder, unwrapBinderInterface(parcel).asBinder());
        // obtain hands out pooled parcels, so this holds only if the helper recycled the parcel it
        // was given.
        assertSame(parcel, Parcel.obtain());
    }
}
