/*
 * Posts status messages to an Android Handler kept in static fields. Every instance shares one
 * target, and the latest constructor or setter call decides it.
 */
package com.obvovan.ptouch.sdk;

import android.os.Handler;
import android.os.Message;

public class MessageHandler {
   private static Handler mHandler;
   private static int mMsgType;

   MessageHandler(Handler handler, int msgType) {
      setHandler(handler);
      setMsgType(msgType);
   }

   /**
    * Does nothing while no handler is set. Otherwise it posts the message's string form, with the
    * stored message type as its what code.
    */
   public static void sendMessage(PrinterInfo.Msg message) {
      if (getHandler() != null) {
         Message msg = new Message();
         msg.what = getMsgType();
         msg.obj = message.toString();
         getHandler().sendMessage(msg);
      }

   }

   public static Handler getHandler() {
      return mHandler;
   }

   public static void setHandler(Handler handler) {
      mHandler = handler;
   }

   public static int getMsgType() {
      return mMsgType;
   }

   public static void setMsgType(int msgType) {
      mMsgType = msgType;
   }
}
