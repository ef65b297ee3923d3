/*
 * Drives a contact-picking screen. On construction it reads the stored common contact ids, looks
 * up their members, drops any the builder's callback says to skip, and hands the rest to the view.
 * confirm and cancel pass the view's selection, or null on cancel, to the builder's callback on a
 * cached thread pool and then finish the hosting Activity. selectGroup and selectChat open the
 * chat-or-group selection screen. The builder is held in a static field, so each new presenter
 * replaces it for every instance.
 */
package com.bramero.vwechat.ui.contactwithgeneral.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.select.view.SelectChatOrGroupActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.IContactWGeneralView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactWithGeneralPresenter implements IContactWGpresenter {
   /**
    * Static and shared, so the constructor overwrites the builder used by every existing
    * presenter.
    */
   private static ContactsBuilder contactsBuilder;
   /**
    * Set true before dispatch in confirm, then replaced by the callback's return value in pick
    * mode; it decides whether the Activity is finished.
    */
   boolean picked;
   private IContactWGeneralView view;
   private Context context;
   private ExecutorService executor;

   public ContactWithGeneralPresenter(IContactWGeneralView view, Context context, ContactsBuilder contactsBuilder) {
      this.view = view;
      this.context = context;
      ContactWithGeneralPresenter.contactsBuilder = contactsBuilder;
      executor = Executors.newCachedThreadPool();
      String excludeIds = VWeChatApplication.getInstance().getSpUtil().getCommonContactIds();
      // A stored value such as "a,b,c" becomes three ids, which are looked up together.
      String[] excludeIdss = excludeIds.split(",");
      List<String> temp = new ArrayList<String>();
      for(String excludeId:excludeIdss){
         temp.add(excludeId);
      }
      WeixinService weixinService = new WeixinService(context);
      List<WeixinInfo> weixinInfos = weixinService.getGroupMemberByIds(temp);
      // The copy is needed so members can be removed while the original list is iterated without a
      // ConcurrentModificationException.
      List<WeixinInfo> newWeixinInfos = new ArrayList<WeixinInfo>();
      newWeixinInfos.addAll(weixinInfos);
      if (contactsBuilder.callback != null) {
         for(WeixinInfo weixinInfo:weixinInfos){
            boolean skip = contactsBuilder.callback.shouldSkip(weixinInfo);
            if (skip) {
               // remove(Object) drops the first element equal to this member.
               newWeixinInfos.remove(weixinInfo);
            }
         }
      }
      view.showMembers(newWeixinInfos);
   }

   @Override
   public void confirm() {
      final List<WeixinInfo> selected = view.getSelectedMembers();
      List<String> selectedStrings = view.getAddedIds();
      // The selected members are checked before the added ids. If either list is empty, a long
      // toast is shown and nothing is dispatched.
      if (selected.size() < 1) {
         Toast.makeText(context, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4eba", Toast.LENGTH_LONG).show();
      } else if (selectedStrings.size() < 1) {
         Toast.makeText(context, "\u8bf7\u81f3\u5c11\u6dfb\u52a0\u4e00\u4eba", Toast.LENGTH_LONG).show();
      } else {
         // The latch, with a count of 1, reaches the callback only in pick mode. The other path
         // passes null.
         final CountDownLatch cdl = new CountDownLatch(1);
         picked = true;

         // Outside pick mode the callback's result is ignored, and the Activity is finished
         // whether or not the callback throws.
         if (!isPickMode()) {
            if (executor != null && contactsBuilder.callback != null) {
               executor.execute(new Runnable() {
                  public void run() {
                     try {
                        contactsBuilder.callback.onPickResult2(selected, null, context);
                     } catch (Exception e) {
                        e.getMessage();
                     } finally {
                        try {
                           ((Activity) context).finish();
                        } catch (Exception e) {
                        }
                     }
                  }
               });
            }
         } else {
            // The busy state is shown only when the skip flag bit is clear. Each later clearing
            // repeats the same check.
            if (!hasSkipFlag()) {
               view.setBusy(true);
            }

            if (executor != null && contactsBuilder.callback != null) {
               executor.execute(new Runnable() {
                  public void run() {
                     try {
                        // If the callback returns true, busy is cleared and the Activity finishes.
                        // If it returns false, busy is cleared on the main thread and the screen
                        // stays open. If it throws, picked keeps the true set earlier, so the
                        // Activity still finishes.
                        picked = contactsBuilder.callback.onPickResult2(selected, cdl, context);
                     } catch (Exception e) {
                        Log.e("ContactsPresenter", "contact pick complete, but callback has exception");
                     } finally {
                        if (picked) {
                           if (!hasSkipFlag()) {
                              view.setBusy(false);
                           }
                           try {
                              ((Activity) context).finish();
                           } catch (Exception e) {
                           }
                        } else {
                           // Posting to the main Looper runs the view update on the UI thread
                           // rather than on the pool thread.
                           new Handler(Looper.getMainLooper()).post(new Runnable() {
                              public void run() {
                                 if (!hasSkipFlag()) {
                                    view.setBusy(false);
                                 }
                              }
                           });
                        }
                     }
                  }
               });
            }
         }
      }
   }

   @Override
   public void selectGroup() {
      // If the context is not an Activity, activity stays null and is passed on as null.
      Activity activity = null;
      try {
         activity = (Activity) context;
      } catch (Exception e) {
      }
      // Passes 2 here and 1 in selectChat, together with the view's excluded ids and the shared
      // builder.
      SelectChatOrGroupActivity.start(activity, 2, view.getExcludedIds(), contactsBuilder);
   }

   // flag bit 0x40 of the builder
   boolean isPickMode() {
      return (contactsBuilder.flags & 0x40) != 0;
   }


   // flag bit 0x4000 of the builder
   boolean hasSkipFlag() {
      return (contactsBuilder.flags & 0x4000) != 0;
   }

   @Override
   public void selectChat() {
      Activity activity = null;
      try {
         activity = (Activity) context;
      } catch (Exception e) {
      }
      SelectChatOrGroupActivity.start(activity, 1, view.getExcludedIds(), contactsBuilder);
   }

   @Override
   public void cancel() {
      // Cancelling sends a null selection and a null latch to the callback. The finally block
      // finishes the Activity even if the callback throws.
      picked = false;
      final CountDownLatch cdl = new CountDownLatch(1);
      if (executor != null && contactsBuilder.callback != null) {
         executor.execute(new Runnable() {
            public void run() {
               try {
                  picked = contactsBuilder.callback.onPickResult2(null, null, context);
               } catch (Exception e) {
                  Log.e("ContactsPresenter", "contact pick complete, but callback has exception");
               } finally {
                  ((Activity) context).finish();
               }
            }
         });
      }
   }

}
