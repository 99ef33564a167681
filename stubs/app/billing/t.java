/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

/**
 * Each public field holds its own g instance; only field a is set, and several share the same
 * value.
 */
public final class t {
    public static final g a;
    public static final g b;
    public static final g c;
    public static final g d;
    public static final g e;
    public static final g f;
    public static final g g;
    public static final g h;
    public static final g i;
    public static final g j;
    public static final g k;
    public static final g l;
    public static final g m;
    public static final g n;
    public static final g o;
    public static final g p;

    static {
        g resultA = new g();
        resultA.a = 3;
        a = resultA;
        g resultB = new g();
        resultB.a = 3;
        b = resultB;
        g resultC = new g();
        resultC.a = 3;
        c = resultC;
        g resultD = new g();
        resultD.a = 5;
        d = resultD;
        new g().a = 3;
        g resultE = new g();
        resultE.a = 5;
        e = resultE;
        g resultF = new g();
        resultF.a = 5;
        f = resultF;
        g resultG = new g();
        // g, h, n, o and p all get a = -2 but are distinct objects, so compare them by a, not by
        // reference.
        resultG.a = -2;
        g = resultG;
        g resultH = new g();
        resultH.a = -2;
        h = resultH;
        new g().a = -2;
        g resultI = new g();
        resultI.a = 5;
        i = resultI;
        g resultJ = new g();
        resultJ.a = 6;
        j = resultJ;
        new g().a = 4;
        new g().a = 5;
        new g().a = 5;
        g resultK = new g();
        resultK.a = 0;
        k = resultK;
        g resultL = new g();
        resultL.a = -1;
        l = resultL;
        g resultM = new g();
        // m is the only value set to -3; y reports it.
        resultM.a = -3;
        m = resultM;
        g resultN = new g();
        resultN.a = -2;
        n = resultN;
        g resultO = new g();
        resultO.a = -2;
        o = resultO;
        g resultP = new g();
        resultP.a = -2;
        p = resultP;
        new g().a = 5;
    }
}
