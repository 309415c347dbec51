package app.recordlist;

/**
 * Static int string resource identifiers. This class uses C for the invalid-folder hint, and S, U,
 * V, W, X and Y for the about-entry addresses.
 */
public abstract class StringIds {
    public static int stringUpperA=2131755316;
    public static int stringUpperB=2131755317;
    public static int stringUpperC=2131755369;
    public static int stringUpperD=2131755371;
    public static int stringUpperE=2131755373;
    public static int stringUpperF=2131755376;
    public static int stringUpperG=2131755378;
    public static int stringUpperH=2131755379;
    public static int stringUpperI=2131755380;
    public static int stringUpperJ=2131755381;
    public static int stringUpperK=2131755382;
    public static int stringUpperL=2131755383;
    public static int stringUpperM=2131755384;
    public static int stringUpperN=2131755385;
    public static int stringUpperO=2131755386;
    public static int stringUpperP=2131755387;
    public static int stringUpperQ=2131755388;
    public static int stringUpperR=2131755390;
    public static int stringUpperS=2131755402;
    public static int stringUpperT=2131755404;
    public static int stringUpperU=2131755408;
    public static int stringUpperV=2131755410;
    public static int stringUpperW=2131755411;
    public static int stringUpperX=2131755412;
    public static int stringUpperY=2131755413;
    public static int stringA=2131755008;
    public static int stringB=2131755041;
    public static int stringC=2131755045;
    public static int stringD=2131755053;
    public static int stringE=2131755054;
    public static int stringF=2131755055;
    public static int stringG=2131755094;
    public static int stringH=2131755095;
    public static int stringI=2131755102;
    public static int stringJ=2131755107;
    public static int stringK=2131755135;
    public static int stringL=2131755136;
    public static int stringM=2131755137;
    public static int stringN=2131755138;
    public static int stringO=2131755140;
    public static int stringP=2131755141;
    public static int stringQ=2131755142;
    public static int stringR=2131755143;
    public static int stringS=2131755144;
    public static int stringT=2131755145;
    public static int stringU=2131755147;
    public static int stringV=2131755152;
    public static int stringW=2131755155;
    public static int stringX=2131755156;
    public static int stringY=2131755162;
    public static int stringZ=2131755163;
}
