/*
 * Holds app-wide constants: the preference file name and its keys, the web service endpoints, and
 * the host. It also has two mutable static fields that any class can change at run time.
 */
package com.pelsatec.sepid;

public class Params {
    public static final String spuser="kgirbfeb";
    /**
     * Key under which both activities read the signed-in user id.
     */
    public static final String spuseruid="fegrwd";
    public static final String ws_sim="https://users.payslip.example/approid/ws/ws-sim.php";
    public static final String ws_pio="https://users.payslip.example/approid/ws/ws-pio.php";
    public static final String Host="https://users.payslip.example";
    public static final String snowing="griu24r9874";
    public static final String cmterin="ufhedbdue6";
    public static final String spcont="content";
    public static final String spcmycity="sdfgregwrg";
    public static final String spcpyramid="tr54re34rw3";
    public static final String spcontmain="content";
    public static final String spcontadrs="address";
    public static final String pic_main=Host+"/uploads/";
    public static int doup=0;
    public static String main_content="";
    public static final String spuserinfo="uinfo";
}
