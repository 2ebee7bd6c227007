/*
 * Receives the result of the printer flag request sent from WeldevikApplication.onTerminate and
 * only logs the result code and error detail.
 */
package com.elsadex.instaxbod;

import app.bluetooth.device.ResultCallback;
import app.bluetooth.device.ResultCode;

import weldevik.enums.ErrorDetail;

import app.log.LogHub;

public final class PowerOffStatusListener implements ResultCallback {
   PowerOffStatusListener() {
   }

   @Override
   public void onCompleted(ResultCode status, ErrorDetail detail) {
      LogHub.instance.logInfo("WeldevikApplication, isPowerOffEnabled and isReprintEnabled set true: " + status + "(" + detail + ")");
   }
}
