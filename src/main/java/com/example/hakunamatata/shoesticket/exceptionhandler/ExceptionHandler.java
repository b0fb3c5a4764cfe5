/*
 * Catches an uncaught exception on any thread it is installed for, turns it into a text report and
 * hands that report to ErrorActivity before ending the process. The report holds the activity's
 * local class name, the exception type, its message and the full stack trace. Device and firmware
 * fields read from Build follow.
 */
package com.example.hakunamatata.shoesticket.exceptionhandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final String LINE_SEPARATOR = "\n";
    private String className = "" ;
    private final Activity myContext ;

    public ExceptionHandler(Activity context) {
        myContext = context ;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace into a StringWriter captures the whole trace, including any causes, as
        // one string for the report.
        exception.printStackTrace(new PrintWriter(stackTrace));

        className = myContext.getLocalClassName();
        String errorReport = "" +
                className+" : "+exception.getClass().getName()+" : "+
                "\n\n"
                +"Message : "+exception.getMessage()
                +"\n\n"+stackTrace.toString();

        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String id = Build.ID;
        String product = Build.PRODUCT;

        String sdk = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;

        Intent intent = new Intent(myContext, ErrorActivity.class);
        intent.putExtra("error",""
                +"************ CAUSE OF ERROR ************\n\n"
                +errorReport
                +"\n\n************ DEVICE INFORMATION ***********\n"
                +"\nBrand: "
                + brand
                + "\nDevice: "
                + device
                + "\nModel: "
                + model
                + "\nId: "
                + id
                + "\nProduct: "
                + product
                + "\n\n************ FIRMWARE ************\n"
                + "\nSDK: "
                + sdk
                + "\nRelease: "
                + release
                + "\nIncremental: "
                + incremental
                + "\n"
        );
        // The activity must be started before the process is killed; the report travels as the
        // "error" extra, so it reaches ErrorActivity even though this process then ends.
        myContext.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
