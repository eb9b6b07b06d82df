package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;

import java.util.HashMap;

public class StringResolver {
  /**
   * Built once on the first lookup and shared by all later calls.
   */
  private static HashMap defaultStrings = null;

  /**
   * This functions loads a string based on its name. If a localized string is provided
   * in the merchant app, this function will return it instead of the default strings.
   * @param ctx A context used to resolve the resources
   * @param name The name of the requested string
   * @return A localized string
   */
  public static String getLocalizedString(Context ctx, String name) {
    if(defaultStrings == null)
      initDefaultStrings();
    // The caller passes the name without the prefix. For example, "ok_button" looks up
    // "netswipe_ok_button", first in the app and then in the defaults.
    String fullName = "netswipe_" + name;
    String retVal;
    try {
      // look what the custom strings have for us.
      int id = ctx.getResources().getIdentifier(fullName, "string", ctx.getPackageName());
      // A string the app defines always takes precedence over the built-in default.
      if(id == 0) {
        // not defined by the app, use the internal strings
        retVal = lookupDefault(fullName);
      } else
        retVal = ctx.getString(id);
    } catch (Exception ex) {
      // any error will cause us to get the default strings.
      retVal = lookupDefault(fullName);
    }
    return retVal;
  }

  private static String lookupDefault(String name) {
    // unknown names fall back to an empty string
    if(defaultStrings != null) {
      String retVal = (String)defaultStrings.get(name);
      if(retVal != null)
        return retVal;
    }
    return "";
  }

  /**
   * The keys carry the full prefix so they match fullName directly.
   */
  private static void initDefaultStrings() {
    defaultStrings = new HashMap();
    defaultStrings.put("netswipe_app_title", "Acme");
    defaultStrings.put("netswipe_expiration_date", "Expiry date");
    defaultStrings.put("netswipe_rescan_button", "Scan again");
    defaultStrings.put("netswipe_manual_entry_button", "Manual entry");
    defaultStrings.put("netswipe_ok_button", "OK");
    defaultStrings.put("netswipe_done_button", "Done");
    defaultStrings.put("netswipe_cvv_button", "Enter CVV");
    defaultStrings.put("netswipe_cancel_button", "Cancel");
    defaultStrings.put("netswipe_scanning_error", "Sorry, something went wrong.");
    defaultStrings.put("netswipe_no_camera", "Could not turn camera on!");
    defaultStrings.put("netswipe_flash_on_description", "Switch flash on");
    defaultStrings.put("netswipe_flash_off_description", "Switch flash off");
    defaultStrings.put("netswipe_enter_card_details_expires", "Expiry date");
    defaultStrings.put("netswipe_enter_card_details_expires_hint", "MM / YY");
    defaultStrings.put("netswipe_enter_card_details_cvv", "CVV/CVC");
    defaultStrings.put("netswipe_enter_card_details_finish", "Finish");
    defaultStrings.put("netswipe_enter_card_details_finishing", "Finishing recognition ...");
    defaultStrings.put("netswipe_enter_card_details_rescan", "Scan again");
    defaultStrings.put("netswipe_enter_card_details_manual_entry", "Manual entry");
    defaultStrings.put("netswipe_enter_card_details_tryagain", "Try again");
    defaultStrings.put("netswipe_credit_card_progress_text", "Still processing, please enter additional information.");
    defaultStrings.put("netswipe_credit_card_progress_text_no_input", "Still processing, please wait.");
    defaultStrings.put("netswipe_credit_card_label", "Credit Card");
    defaultStrings.put("netswipe_align_card_to_frame", "Align the card with the frame");
    defaultStrings.put("netswipe_camera", "Switch camera");
    defaultStrings.put("netswipe_error_message_authentication", "Please register at acme.example to use our Netswipe Mobile SDK, or check your account credentials.");
    defaultStrings.put("netswipe_error_message_offline", "No connection to the Internet! Please try again later.");
    defaultStrings.put("netswipe_error_message_connect", "The server is currently unreachable! Please try again later.");
    defaultStrings.put("netswipe_error_message_timeout", "The request timed out! Please try again later.");
    defaultStrings.put("netswipe_error_message_unknown", "An error occurred! Please try again later.");
    defaultStrings.put("netswipe_error_message_retry", "Sorry, your credit card could not be detected. Please try again.");
    defaultStrings.put("netswipe_error_message_done", "Sorry, your credit card could not be processed.");
    defaultStrings.put("netswipe_error_message_card_unsupported", "Sorry, your credit card is not supported!");
  }
}
