package app.recordlist;

/**
 * Static int view identifiers. Because they are not final, they cannot be used as switch case
 * labels, and any code could reassign them.
 */
public abstract class Ids {
    public static int viewUpperA=2131296387;
    public static int viewUpperB=2131296388;
    public static int viewUpperC=2131296389;
    public static int viewUpperD=2131296396;
    public static int viewUpperE=2131296425;
    public static int viewUpperF=2131296531;
    public static int viewUpperG=2131296532;
    public static int viewUpperH=2131296533;
    public static int viewUpperI=2131296534;
    public static int viewUpperJ=2131296535;
    public static int viewUpperK=2131296536;
    public static int viewUpperL=2131296537;
    public static int viewUpperM=2131296538;
    public static int viewUpperN=2131296556;
    public static int viewUpperO=2131296557;
    public static int viewUpperP=2131296558;
    public static int viewUpperQ=2131296564;
    public static int viewUpperR=2131296569;
    public static int viewUpperS=2131296588;
    public static int viewUpperT=2131296590;
    public static int viewUpperU=2131296597;
    public static int viewUpperV=2131296598;
    public static int viewUpperW=2131296599;
    public static int viewUpperX=2131296625;
    public static int viewUpperY=2131296626;
    public static int viewUpperZ=2131296627;
    public static int viewa=2131296325;
    public static int viewa0=2131296692;
    public static int viewb=2131296326;
    public static int viewb0=2131296693;
    public static int viewc=2131296327;
    public static int viewc0=2131296694;
    public static int viewd=2131296339;
    public static int viewd0=2131296695;
    public static int viewe=2131296340;
    public static int viewe0=2131296696;
    public static int viewf=2131296341;
    public static int viewf0=2131296697;
    public static int viewg=2131296343;
    public static int viewg0=2131296698;
    public static int viewh=2131296348;
    public static int viewh0=2131296699;
    public static int viewi=2131296349;
    public static int viewi0=2131296870;
    public static int viewj=2131296350;
    public static int viewj0=2131296875;
    public static int viewk=2131296351;
    public static int viewk0=2131296890;
    public static int viewl=2131296352;
    public static int viewl0=2131296911;
    public static int viewm=2131296364;
    public static int viewm0=2131296912;
    public static int viewn=2131296370;
    public static int viewn0=2131296913;
    public static int viewo=2131296371;
    public static int viewp=2131296372;
    public static int viewq=2131296373;
    public static int viewr=2131296374;
    public static int views=2131296375;
    public static int viewt=2131296376;
    public static int viewu=2131296377;
    public static int viewv=2131296380;
    public static int vieww=2131296383;
    public static int viewx=2131296384;
    public static int viewy=2131296385;
    public static int viewz=2131296386;
}
