/*
 * Shows a numeric-keypad popup whose behaviour is chosen by the inflated layout id: open-priced
 * product entry, price change, JAN or in-store code search, receipt number entry, and customer
 * lookup by card or phone number. Key presses arrive from CustomTenKeyManager at the inner
 * CustomTenKeyListener. In mode 0 it edits the input view and in mode 1 the price field, and on
 * Enter it hands the digits to the owning activity or to a customer lookup. A popup is built by
 * one of two constructors, one per activity type, then opened with showPopupTenKey, which sets
 * maxLength and the title from the anchor view. setPosQuery must run before any lookup that posts
 * to the server. Customer lookups pick a backend from preference flags, lock the keypad while a
 * request runs, and leave their result in customerModel or the CustomerAdapter list, which the OK
 * button then commits to the activity.
 */
package jp.co.nordalio.pos.view.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.ProductActivity;
import jp.co.nordalio.pos.activity.ProductTouchSelectActivity;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.CustCardNoErrType;
import jp.co.nordalio.pos.common.constant.CustCardNoValidateType;
import jp.co.nordalio.pos.common.constant.KaiinStatusType;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.model.BusicomReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.CustomerJsonModel;
import jp.co.nordalio.pos.common.model.CustomerListJsonModel;
import jp.co.nordalio.pos.common.model.om.OmCustomerInfoModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPhoneReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.util.CheckDigitUtil;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.manager.OnwardReceiptPrintManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.CustomerAmcModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.CustomerReferenceResultJsonModel;
import jp.co.nordalio.pos.model.OmPointDetailReceiptModel;
import jp.co.nordalio.pos.model.PurchaseModel;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.ProductSearchResultAdapter;
import jp.co.nordalio.pos.view.listener.ResultListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class PopupTenKey extends PopupWindow {

  /**
   * Digit count of a full JAN code. When the JAN radio button is chosen it becomes maxLength, and
   * the auto-lookup in onNumber compares maxLength against it to choose a janCode or an
   * instoreCode search.
   */
  private static final int JAN_LENGTH = 13;

  /**
   * A 12-digit entry is accepted on Enter alongside 8 and 13 digits. Every accepted JAN entry goes
   * through CheckDigitUtil.addCheckDigit before the product search.
   */
  private static final int JAN_LENGTH_IGNORE_CD = 12;

  /** インストアコードの長さ */
  private static final int INSTORE_LENGTH = 20;

  /**
   * Used for JAN-8 entries, and also as the digit cap for every price buffer: onNumber stops
   * appending once 8 digits are held, so the largest typed price is 99,999,999, which still fits
   * in an int for Integer.parseInt.
   */
  private static final int JAN8_LENGTH = 8;

  /**
   * Upper bound on phone-number characters. It caps typing in the phone dialog and truncates the
   * phone value before it is sent to a customer search.
   */
  private static final int PHONE_LENGTH = 11;

  /** ポップアップのレイアウト */
  private View popupTenKeyView;

  /** レイアウト種別 */
  private int layoutId;

  /**
   * Set only by the ProductActivity constructor and null when the ProductTouchSelectActivity
   * constructor is used. getActivity returns whichever of the two fields is non-null.
   */
  private ProductActivity activity;

  /**
   * Set only by the ProductTouchSelectActivity constructor; exactly one of this field and activity
   * is non-null for a given popup.
   */
  private ProductTouchSelectActivity productTouchSelectActivity;

  /** 入力された商品コードのキー */
  private String key = "";

  /** 数字の入力された場所 Code＆商品マスタタッチ */
  TextView priceText;

  /** 数字の入力された場所 */
  TextView inputTargetView;

  /** 税種別 1:内税 2:外税 3:非課税 */
  private int taxType = 2;

  /** 金額変更の位置 */
  private int position = 0;

  /**
   * モード 0:入力欄への入力 1:金額欄への入力
   */
  int mode = 0;

  /**
   * Debounce flag for onEnter. It is cleared on the first Enter and set back after 500 ms, so a
   * second Enter inside that window does nothing.
   */
  private boolean isClickable = true;

  /**
   * Keypad owner. The lookups call disable() while a request or result is pending and able() once
   * the user may type again, so every error path has to re-enable it.
   */
  CustomTenKeyManager tenKeyManager;

  /**
   * Set only through setPosQuery. The server-based customer lookups call jsonPost on it, so
   * setPosQuery must be called before Enter triggers one of them.
   */
  private PosQuery q;

  /**
   * Customer currently shown or selected. It is filled by the lookups, by a tap on a
   * CustomerAdapter row, or by the placeholder builders, and the OK and print buttons read it.
   */
  private CustomerModel customerModel;

  /**
   * Id of the anchor view passed to showPopupTenKey. It decides the title, maxLength and
   * productMode for that showing.
   */
  private int viewId;

  /**
   * Only assigned by createCustomerListView, which the constructors call for the
   * dialog_customer_phone layout.
   */
  private ListView customerListView;

  /**
   * Created only in createCustomerListView, so it exists only for the dialog_customer_phone
   * layout. The lookups that fill a result list write into it.
   */
  private CustomerAdapter customerAdapter;

  /** 入力桁数 */
  private int maxLength;

  /**
   *商品入力モード
   */
  private int productMode;

  /**
   * Receives every keypad event and applies it according to layoutId and mode. It keeps two
   * buffers: sum for the main input view and price for the price field used in mode 1. Enter then
   * routes the buffered digits to the activity or to a customer lookup.
   */
  private class CustomTenKeyListener implements TenKeyListener {

    /**
     * Digits of the price field, without commas, used in mode 1. It starts at "0", and onEnter in
     * mode 1 passes it to addNoDataProduct.
     */
    String price = "0";

    /**
     * These field initializers run when the listener is constructed, so the listener has to be
     * created after popupTenKeyView is inflated. In layouts without these ids, findViewById
     * returns null.
     */
    TextView productNameTextView = (TextView) popupTenKeyView
        .findViewById(R.id.productNameTextView);

    LinearLayout inputPriceLinearLayout = (LinearLayout) popupTenKeyView
        .findViewById(R.id.inputPriceLinearLayout);

    RadioGroup taxSelectRadioGroup = (RadioGroup) popupTenKeyView
        .findViewById(R.id.taxSelectRadioGroup);

    /**
     * The TextView typed into in mode 0, which is the inputTargetView chosen by the constructor
     * for the layout.
     */
    private TextView priceView;

    /** キーに入力された文字 */
    String sum;

    /**
     * Price layouts start the buffer at "0" so the display begins at zero. Code, receipt and
     * customer layouts start empty so that the first digit is not preceded by a zero.
     */
    public CustomTenKeyListener(TextView priceView) {
      this.priceView = priceView;
      if (layoutId == R.layout.popup_tenkey || layoutId == R.layout.popup_priceset_tenkey) {
        sum = "0";
      } else {
        sum = "";
      }
    }

    @Override
    public void onNumber(int number) {
      // Mode 0 edits priceView through sum. Mode 1, entered after an unregistered product code,
      // edits priceText through price.
      if (mode == 0) {
        if (layoutId == R.layout.popup_tenkey || layoutId == R.layout.popup_priceset_tenkey) {
          // Rebuilds raw digits from the display by dropping one leading zero and all commas. For
          // example, "0" becomes "" so pressing 5 gives "5", and "1,234" followed by 5 gives
          // "12345".
          sum = priceView.getText().toString().replaceAll("^0", "").replace(",", "");
          if (sum.length() < JAN8_LENGTH) {
            sum = sum + number;
          }
          String output;
          // Values longer than three digits are redisplayed through CommaUtil.withComma. Shorter
          // values are shown exactly as typed.
          if (sum.length() > 3) {
            output = CommaUtil.withComma(Integer.parseInt(sum));
          } else {
            output = sum;
          }
          priceView.setText(output);
        } else {
          if (layoutId == R.layout.popup_code_tenkey) {
            // Code entry shows digits in blocks of four, separated by two spaces. maxLength counts
            // digits only, so the spaces are stripped before comparing.
            sum = priceView.getText().toString().replace(",", "");
            if (sum.replace(" ", "").length() < maxLength) {
              if (sum.length() != 0) {
                // A double space is added before the next digit whenever the digit count is a
                // multiple of four. For example, typing 12345 displays "1234  5".
                if (sum.replace(" ", "").length() % 4 == 0) {
                  sum = sum + "  ";
                }
              }
              sum = sum + number;
              priceView.setText(sum);

              // jan
              int inputLength = sum.replace(" ", "").length();
              // Once the full digit count is reached in product-code mode (productMode 1, set by
              // showPopupTenKey), the search runs without waiting for Enter. maxLength 13 searches
              // by janCode, and any other length searches by instoreCode.
              if (inputLength == maxLength && productMode == 1) {
                String result = sum.replace(" ", "");
                List<PurchaseModel> productList;
                if (maxLength == JAN_LENGTH) {
                  productList = activity.loadProducts("janCode", result);
                } else {
                  productList = activity.loadProducts("instoreCode", result);
                }
                // No hit opens the unregistered-product panel. A single hit is listed through
                // createAdapter. More than one hit shows nothing here; Enter handles that case.
                if (productList == null || productList.isEmpty()) {
                  notFoundProduct();
                } else {
                  if (productList.size() == 1) {
                    createAdapter(productList);
                  }
                }
              }
              // Any accepted digit removes the JAN length hint that Enter may have shown.
              clearHintTextView();
            }
          } else {
            // Receipt and card numbers use the same four-digit grouping. Digits past maxLength are
            // dropped, but the text is still written back unchanged.
            if (layoutId == R.layout.dialog_customer || layoutId == R.layout.dialog_receipt) {
              sum = priceView.getText().toString();
              if (sum.replace(" ", "").length() < maxLength) {
                if (sum.length() != 0) {
                  if (sum.replace(" ", "").length() % 4 == 0) {
                    sum = sum + "  ";
                  }
                }
                sum = sum + number;
              }
              priceView.setText(sum);
            } else if (layoutId == R.layout.dialog_customer_phone) {
              sum = priceView.getText().toString();
              if (sum.length() < PHONE_LENGTH) {
                sum = sum + number;
              }
              priceView.setText(sum);
            }
          }
        }
      } else {
        // Same digit handling as the price layouts, applied to the price field. For example,
        // "1,200" followed by 5 becomes "12,005".
        price = priceText.getText().toString().replaceAll("^0", "").replace(",", "");
        if (price.length() < JAN8_LENGTH) {
          price = price + number;
        }
        String output;
        if (price.length() > 3) {
          output = CommaUtil.withComma(Integer.parseInt(price));
        } else {
          output = price;
        }
        priceText.setText(output);
      }
    }

    @Override
    public void onClear() {
      // Resets only the buffer and view that the current layout and mode use.
      if (mode == 0) {
        if (layoutId == R.layout.popup_tenkey || layoutId == R.layout.popup_priceset_tenkey) {
          sum = "0";
          priceView.setText(sum);
        } else if (layoutId == R.layout.dialog_customer) {
          sum = "";
          priceView.setText(sum);
          ((TextView) popupTenKeyView.findViewById(R.id.customerNameTextView)).setText("");
          ((TextView) popupTenKeyView.findViewById(R.id.pointTextView)).setText("");
        } else if (layoutId == R.layout.dialog_receipt) {
          sum = "";
          priceView.setText(sum);
        } else if (layoutId == R.layout.dialog_customer_phone) {
          sum = "";
          priceView.setText(sum);
          ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText("");
          customerAdapter.clear();
          customerAdapter.notifyDataSetChanged();
        } else {
          sum = "";
          priceView.setText(sum);
          price = "0";
          priceText.setText("0");
          productNameTextView.setText("");
          inputPriceLinearLayout.setVisibility(View.GONE);
          taxSelectRadioGroup.setVisibility(View.GONE);
          productNameTextView.setVisibility(View.GONE);
          popupTenKeyView.findViewById(R.id.products).setVisibility(View.GONE);
          popupTenKeyView.findViewById(R.id.headerLine).setVisibility(View.GONE);
          popupTenKeyView.findViewById(R.id.headerRow).setVisibility(View.GONE);
          clearHintTextView();
        }
      } else {
        price = "0";
        priceText.setText(price);
      }
    }

    @Override
    public void onBackSpace() {
      if (mode == 0) {
        // Nothing is left to delete, so the views stay untouched.
        if (sum.length() == 0) {
          return;
        }
        if (layoutId == R.layout.popup_tenkey || layoutId == R.layout.popup_priceset_tenkey) {
          // Drops the last digit of the comma-free display and reformats it. For example, "1,234"
          // becomes "123" and "5" becomes "0". sum receives the comma-free value so the next digit
          // appends correctly.
          String str = priceView.getText().toString();
          str = str.replace(",", "");

          if (!StringUtils.isEmpty(str)) {
            str = str.substring(0, str.length() - 1);
            if (str.length() > 3) {
              str = CommaUtil.withComma(Integer.parseInt(str));
            } else if (str.length() == 0) {
              str = "0";
            }
            sum = CommaUtil.removeComma(str);
            priceView.setText(str);
          }
        } else if (layoutId == R.layout.dialog_customer || layoutId == R.layout.dialog_receipt) {
          // Removes the last character, then any double space it leaves at the end, so the
          // grouping separator never trails. For example, "1234  5" becomes "1234".
          sum = sum.substring(0, sum.length() - 1).replaceAll("\\s{2}$", "");
          if (sum.length() == 0) {
            sum = "";
          }
          priceView.setText(sum);
        } else if (layoutId == R.layout.dialog_customer_phone) {
          sum = sum.substring(0, sum.length() - 1).replaceAll("\\s{2}$", "");
          if (sum.length() == 0) {
            sum = "";
          }
          priceView.setText(sum);
        } else {
          // Code entry trims trailing spaces both before and after removing the last character, so
          // a separator is never what gets deleted. Any edit also hides the previous lookup result
          // and resets the price to 0.
          sum = sum.replaceAll("\\s+$", "");
          sum = sum.substring(0, sum.length() - 1).replaceAll("\\s+$", "");
          if (sum.length() == 0) {
            sum = "";
          }
          priceView.setText(sum);
          productNameTextView.setText("");
          inputPriceLinearLayout.setVisibility(View.GONE);
          taxSelectRadioGroup.setVisibility(View.GONE);
          productNameTextView.setVisibility(View.GONE);
          popupTenKeyView.findViewById(R.id.products).setVisibility(View.GONE);
          popupTenKeyView.findViewById(R.id.headerLine).setVisibility(View.GONE);
          popupTenKeyView.findViewById(R.id.headerRow).setVisibility(View.GONE);
          priceText.setText("0");
          clearHintTextView();
        }
      } else {
        // Mode 1 backspace works on the price field in the same way as the price layouts, for
        // example "12,005" becomes "1,200".
        if (price.length() == 0) {
          return;
        }
        String str = priceText.getText().toString();
        str = str.replace(",", "");

        if (!StringUtils.isEmpty(str)) {
          str = str.substring(0, str.length() - 1);
          if (str.length() > 3) {
            str = CommaUtil.withComma(Integer.parseInt(str));
          } else if (str.length() == 0) {
            str = "0";
          }
          price = CommaUtil.removeComma(str);
          priceText.setText(str);
        }
      }
    }

    /**
     * The percent key has no effect in this popup.
     */
    @Override
    public void onPersent() {
    }

    @Override
    public void onEnter() {
      // 2重チェックを抑制
      if (isClickable) {
        // Re-enabling is posted through a Handler created on the calling thread, so the flag flips
        // back on that thread's queue after 500 ms.
        isClickable = false;
        new Handler().postDelayed(new Runnable() {
          public void run() {
            isClickable = true;
          }
        }, 500);
        if (mode == 0) {
          // 空文字だった場合にヒットしてしまうのを防ぐ
          String inputNum = sum.replace(" ", "");
          if (inputNum.length() != 0 || layoutId == R.layout.dialog_customer_phone) {
            // Open-priced product entry: the typed amount in sum, the product key from
            // showPopupTenKey and the chosen taxType go to whichever activity owns the popup, and
            // then the popup closes.
            if (layoutId == R.layout.popup_tenkey) {
              if (activity != null) {
                activity.addNoDataProduct(key, sum, taxType, null);
              } else {
                productTouchSelectActivity.addNoDataProduct(key, sum, taxType);
              }
              dismiss();
            } else if (layoutId == R.layout.popup_code_tenkey) {
              // インストアコード
              if (maxLength == INSTORE_LENGTH) {
                // A single hit is entered by its JAN code and closes the popup. Several hits are
                // listed so the user can pick one.
                List<PurchaseModel> productList = activity.loadProducts("instoreCode", inputNum);
                // 0件
                if (productList == null || productList.isEmpty()) {
                  notFoundProduct();
                } else {
                  // インストアコードは必ず1件の想定だが想定外の場合を想定
                  if (productList.size() == 1) {
                    activity.inputCode(productList.get(0).getJanCode());
                    dismiss();
                  } else {
                    createAdapter(productList);
                  }
                }
              } else { // JAN
                // Only 8, 12 or 13 digits are searched. Any other length shows the hint text, with
                // maxLength substituted into the hint_jan_code string.
                if (inputNum.length() == JAN8_LENGTH || inputNum.length() == JAN_LENGTH
                    || inputNum.length() == JAN_LENGTH_IGNORE_CD) {
                  String janCode = CheckDigitUtil.addCheckDigit(inputNum);
                  List<PurchaseModel> productList = activity.loadProducts("janCode", janCode);
                  // 0件
                  if (productList == null || productList.isEmpty()) {
                    notFoundProduct();
                  } else {
                    // JANは必ず1件のはずだが想定外があったときのために
                    if (productList.size() == 1) {
                      activity.inputCode(productList.get(0).getJanCode());
                      dismiss();
                    } else {
                      createAdapter(productList);
                    }
                  }
                } else {
                  popupTenKeyView.findViewById(R.id.hintTextView).setVisibility(View.VISIBLE);
                  TextView hintTextView = (TextView) popupTenKeyView
                      .findViewById(R.id.hintTextView);
                  String hint = activity.getResources().getString(R.string.hint_jan_code,
                      maxLength);
                  hintTextView.setText(hint);
                }
              }
            } else if (layoutId == R.layout.popup_priceset_tenkey) {
              // Passes the new amount and the row position stored by the three-argument
              // showPopupTenKey to the activity, then closes.
              activity.changePrice(sum, position);
              dismiss();
            } else if (layoutId == R.layout.dialog_receipt) {
              // When the owning activity accepts the receipt number, the keypad is locked and OK
              // and cancel are enabled. OK then sends the number through setReceiptNo.
              if ((activity != null && activity.checkReceipt(inputNum))
                  || (productTouchSelectActivity != null
                      && productTouchSelectActivity.checkReceipt(inputNum))) {
                tenKeyManager.disable();
                popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(true);
                popupTenKeyView.findViewById(R.id.okButton).setEnabled(true);
              }
            } else if (layoutId == R.layout.dialog_customer) {
              // findCustomerInfo(String) chooses the backend from preference flags.
              findCustomerInfo(inputNum);
            } else if (layoutId == R.layout.dialog_customer_phone) {
              // Selection is cleared and OK and cancel are disabled until a row is tapped in the
              // new result list. With the OM flag the phone field is searched through OmManager;
              // otherwise the card-number text field is used.
              customerAdapter.customerNotSelected();
              popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
              popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
              if (PrefKey.OM_FLG.getBoolean(getActivity())) {
                String phoneNumber = ((TextView) popupTenKeyView
                    .findViewById(R.id.phoneNumberTextView)).getText().toString();
                findCustomerInfoOmByPhone(phoneNumber, getActivity());
              } else {
                String cardNo = ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView))
                    .getText().toString();
                findCustomerInfo(cardNo);
              }
            }
          }
        } else {
          // Mode 1 is reached only after an unregistered code. The product is added with the price
          // buffer and the typed code, with spaces removed, as its code argument.
          String inputNum = sum.replace(" ", "");
          activity.addNoDataProduct(key, price, taxType, inputNum);
          dismiss();
        }
      }
    }

    @Override
    public void onThousand() {
      // Ten-thousand key, active in the open-price layout or in mode 1. The trace is: 0 or empty
      // gives 10,000; 3 gives 30,000; 20,000 gives 30,000; 99,990,000 stays unchanged because
      // 100,000,000 is rejected; 12,345 (five digits, not a multiple) stays unchanged.
      if (layoutId == R.layout.popup_tenkey || mode != 0) {
        // sum is reused here as scratch. In mode 1 it holds the typed product code, so it is saved
        // and restored afterwards.
        final String code = sum;
        if (mode != 0) {
          sum = priceText.getText().toString().replaceAll("^0", "").replace(",", "");
        } else {
          sum = priceView.getText().toString().replaceAll("^0", "").replace(",", "");
        }
        int calcSum = 0;
        if (sum.length() != 0) {
          calcSum = Integer.parseInt(sum);
        }
        if (calcSum == 0) {
          calcSum = 10000;
        } else if (calcSum % 10000 == 0) {
          calcSum = calcSum + 10000;
          if (calcSum >= 100000000) {
            calcSum = calcSum - 10000;
          }
        } else if (sum.length() <= 4) {
          calcSum = calcSum * 10000;
        }

        sum = "" + calcSum;
        String output;
        if (sum.length() > 3) {
          output = CommaUtil.withComma(Integer.parseInt(sum));
        } else {
          output = sum;
        }
        // In mode 1 the result belongs to the price buffer, and sum gets the saved code back.
        if (mode != 0) {
          price = sum;
          sum = code;
          priceText.setText(output);
        } else {
          priceView.setText(output);
        }
      }
    }

    @Override
    public void onZero() {
      // The double-zero key appends two zeros, each one still subject to the digit caps in
      // onNumber.
      onNumber(0);
      onNumber(0);
    }

    @Override
    public void dispose() {
    }

    /**
     * Turns the code-entry popup into unregistered-product entry. It labels the product, shows the
     * price field and tax choice, swaps the highlight to the price field and switches to mode 1,
     * so the following digits go to the price.
     */
    private void notFoundProduct() {
      productNameTextView.setText("未登録商品");
      inputPriceLinearLayout.setVisibility(View.VISIBLE);
      taxSelectRadioGroup.setVisibility(View.VISIBLE);
      taxSelectRadioGroup.check(R.id.withOutTaxRadioButton);
      taxSelectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
          radioGroup.check(checkedId);

          // Maps the radio buttons to taxType 1, 2 and 3 as listed in the field comment. taxType
          // is later passed to addNoDataProduct.
          switch (checkedId) {
          case R.id.withTaxRadioButton:
            taxType = 1;
            break;
          case R.id.withOutTaxRadioButton:
            taxType = 2;
            break;
          case R.id.taxFreeRadioButton:
            taxType = 3;
            break;
          }
        }
      });
      priceView.setBackgroundResource(R.drawable.tap_area_color);
      priceText.setBackgroundResource(R.drawable.choice_area_color);
      setMode(1);
    }

    /**
     * JAN入力のヒントクリア
     */
    private void clearHintTextView() {
      // Only the code-entry layout has the hint view; other layouts skip this.
      if (layoutId == R.layout.popup_code_tenkey) {
        popupTenKeyView.findViewById(R.id.hintTextView).setVisibility(View.GONE);
        TextView hintTextView = (TextView) popupTenKeyView.findViewById(R.id.hintTextView);
        if (hintTextView.getText().length() > 0) {
          hintTextView.setText("");
        }
      }
    }
  }

  /**
   * Builds the popup for ProductActivity. It inflates the layout, chooses the input view, attaches
   * the keypad, wires the buttons of the given layout, and sizes the window from the display.
   */
  public PopupTenKey(Context context, final ProductActivity activity, int layoutId) {
    super(context);
    this.activity = activity;
    this.layoutId = layoutId;
    LayoutInflater inflater = LayoutInflater.from(activity);
    popupTenKeyView = inflater.inflate(layoutId, null);
    ViewGroup tenKeyLayout = (ViewGroup) popupTenKeyView.findViewById(R.id.popupTenKeyLinearLayout);
    priceText = (TextView) popupTenKeyView.findViewById(R.id.priceText);
    // The input view depends on the layout: card number, receipt number, phone number, or the
    // price/code field for the product layouts.
    if (layoutId == R.layout.dialog_customer) {
      inputTargetView = (TextView) popupTenKeyView.findViewById(R.id.cardNoTextView);
    } else if (layoutId == R.layout.dialog_receipt) {
      inputTargetView = (TextView) popupTenKeyView.findViewById(R.id.receiptNoTextView);
    } else if (layoutId == R.layout.dialog_customer_phone) {
      inputTargetView = (TextView) popupTenKeyView.findViewById(R.id.phoneNumberTextView);
    } else {
      inputTargetView = (TextView) popupTenKeyView.findViewById(R.id.priceTextView);
    }

    // The listener must be created after inflation because its field initializers look up views in
    // popupTenKeyView.
    final CustomTenKeyListener tenKeyListener = new CustomTenKeyListener(inputTargetView);
    tenKeyManager = new CustomTenKeyManager(activity, tenKeyListener);
    tenKeyManager.calcSize(popupTenKeyView.findViewById(R.id.popupTenKeyLinearLayout), false);
    tenKeyLayout.addView(tenKeyManager.getView());

    // Code-entry layout: tapping the price field switches the keypad to mode 1 and moves the
    // highlight onto the price field.
    if (layoutId == R.layout.popup_code_tenkey) {
      priceText.setBackgroundResource(R.drawable.tap_area_color);
      priceText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setMode(1);
          inputTargetView.setBackgroundResource(R.drawable.tap_area_color);
          view.setBackgroundResource(R.drawable.choice_area_color);
        }
      });

      final RadioGroup selectRadioGroup = (RadioGroup) popupTenKeyView
          .findViewById(R.id.selectRadioGroup);
      selectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
          // Switching between JAN and in-store code sets maxLength to 13 or 20. It then resets the
          // product panel, returns to mode 0 and clears the input through onClear.
          if (checkedId == R.id.janCodeRadioButton) {
            maxLength = JAN_LENGTH;
          } else {
            maxLength = INSTORE_LENGTH;
          }
          resetView(inputTargetView);
          setMode(0);
          inputTargetView.setBackgroundResource(R.drawable.choice_area_color);
          inputTargetView.setText("");
          tenKeyListener.onClear();
        }
      });
      // 小さいデバイスの時はレイアウトの余白調整
      if (!getActivity().checkDisplaySize()) {
        // On smaller displays (checkDisplaySize false) the product panel gets tighter padding and
        // margins.
        RelativeLayout productInfoLayout = (RelativeLayout) popupTenKeyView
            .findViewById(R.id.productInfoLayout);
        productInfoLayout.setPadding(5, 5, 5, 10);
        LinearLayout inputPriceLinearLayout = (LinearLayout) popupTenKeyView
            .findViewById(R.id.inputPriceLinearLayout);
        RelativeLayout.LayoutParams inputPriceParams = (RelativeLayout.LayoutParams) inputPriceLinearLayout
            .getLayoutParams();
        inputPriceParams.topMargin = 15;
        inputPriceLinearLayout.setLayoutParams(inputPriceParams);
        RadioGroup taxRadioGroup = (RadioGroup) popupTenKeyView
            .findViewById(R.id.taxSelectRadioGroup);
        RelativeLayout.LayoutParams taxRadioGroupParams = (RelativeLayout.LayoutParams) taxRadioGroup
            .getLayoutParams();
        taxRadioGroupParams.bottomMargin = 15;
        taxRadioGroup.setLayoutParams(taxRadioGroupParams);
      }
    } else if (layoutId == R.layout.dialog_customer) {
      // Cancel clears the card and customer fields, unlocks the keypad and disables OK and cancel
      // again, so a new number can be typed.
      popupTenKeyView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          tenKeyListener.onClear();
          tenKeyManager.able();
          popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
          popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
        }
      });
      popupTenKeyView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // OM phone customers were listed without their points, so OK fetches them again through
          // sendOmApi before committing. Other customers are passed straight to the activity.
          if (customerModel != null && customerModel.isOmPhone()) {
            sendOmApi(customerModel);
          } else {
            activity.setCustomerInfo(customerModel);
            dismiss();
          }
        }
      });
    } else if (layoutId == R.layout.dialog_receipt) {
      popupTenKeyView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          tenKeyListener.onClear();
          tenKeyManager.able();
          popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
          popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
        }
      });
      popupTenKeyView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // customerModel is only checked for an OM phone customer. Otherwise the receipt number
          // is sent with the grouping spaces removed.
          if (customerModel != null && customerModel.isOmPhone()) {
            sendOmApi(customerModel);
          } else {
            activity.setReceiptNo(
                inputTargetView.getText().toString().replace(" ", ""));
            dismiss();
          }
        }
      });
    } else if (layoutId == R.layout.dialog_customer_phone) {
      // Without the OM flag or a printer, the point-detail button is hidden: INVISIBLE keeps its
      // space on larger displays and GONE frees it on smaller ones. Otherwise it starts disabled
      // until a customer row is tapped.
      if (!PrefKey.OM_FLG.getBoolean(activity)
          || PrefKey.PRINTER_TYPE.getInt(activity) == PrinterType.NOT_USE.getValue()) {
        int pointReceiptButtonVisible =
            getActivity().checkDisplaySize() ? View.INVISIBLE : View.GONE;
        popupTenKeyView.findViewById(R.id.printPointDetail).setVisibility(pointReceiptButtonVisible);
      } else {
        popupTenKeyView.findViewById(R.id.printPointDetail).setEnabled(false);
      }
      // The adapter must exist before the cancel, OK and Enter paths touch customerAdapter.
      createCustomerListView(activity);

      popupTenKeyView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          // Cancel also empties the card number and result list and clears the row selection, and
          // it disables the print button when that button is in use.
          tenKeyListener.onClear();
          tenKeyManager.able();
          popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
          popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
          ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText("");
          if (PrefKey.OM_FLG.getBoolean(activity)
              && PrefKey.PRINTER_TYPE.getInt(activity) != PrinterType.NOT_USE.getValue()) {
            popupTenKeyView.findViewById(R.id.printPointDetail).setEnabled(false);
          }
          customerAdapter.customerNotSelected();
          customerAdapter.clear();
          customerAdapter.notifyDataSetChanged();
        }
      });
      popupTenKeyView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (customerModel != null && customerModel.isOmPhone()) {
            sendOmApi(customerModel);
          } else {
            activity.setCustomerInfo(customerModel);
            // A customer carrying send_msg gets that message shown, with an icon chosen by
            // send_type, before the popup closes.
            if (customerModel.getSend_msg() != null) {
              showAmcMsgDialog(activity, customerModel.getSend_type(), customerModel.getSend_msg());
            }
            dismiss();
          }
        }
      });

      popupTenKeyView.findViewById(R.id.printPointDetail).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Printing refetches the customer through sendOmApiPointReceipt so that current OM point
          // data is printed.
          if (customerModel != null) {
            sendOmApiPointReceipt(customerModel);
          } else {
            activity.setCustomerInfo(customerModel);
            if (customerModel.getSend_msg() != null) {
              showAmcMsgDialog(activity, customerModel.getSend_type(), customerModel.getSend_msg());
            }
          }
        }
      });

      // 小さいデバイスの時はレイアウトの余白調整
      if (!getActivity().checkDisplaySize()) {
        LinearLayout customerInfoLayout = (LinearLayout) popupTenKeyView
            .findViewById(R.id.customerInfoLayout);
        customerInfoLayout.setPadding(customerInfoLayout.getPaddingLeft(), 5,
            customerInfoLayout.getPaddingRight(), 0);
        LinearLayout customerListHeader = (LinearLayout) popupTenKeyView
            .findViewById(R.id.customerListHeader);
        LinearLayout.LayoutParams customerListHeaderParams = (LinearLayout.LayoutParams) customerListHeader
            .getLayoutParams();
        customerListHeaderParams.topMargin = 0;
        customerListHeader.setLayoutParams(customerListHeaderParams);
      }
    }

    // ">"マークの部分にバックグランドをセット
    inputTargetView.setBackgroundResource(R.drawable.choice_area_color);

    // ポップアップビューの設定
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Popup height is the screen height minus 80; width is the screen width minus 200 on larger
    // displays or minus 70 on smaller ones. For example, a 1280×800 display on a larger device
    // gives 1080×720.
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    setContentView(popupTenKeyView);
    setHeight(size.y - 80);
    if (getActivity().checkDisplaySize()) {
      setWidth(size.x - 200);
    } else {
      setWidth(size.x - 70);
    }
    // The close image button dismisses the popup without committing anything.
    ImageButton tencCancelImageButton = (ImageButton) popupTenKeyView.findViewById(
        R.id.tenkeyCancelImageButton);
    tencCancelImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // 金額タッチ時のイベント
    inputTargetView.setOnClickListener(new View.OnClickListener() {
      // Tapping the input view returns the keypad to mode 0. It also moves the highlight back in
      // the price-change layout, or hides the product panel in the code-entry layout.
      @Override
      public void onClick(View view) {
        setMode(0);
        if (layoutId == R.layout.popup_priceset_tenkey) {
          priceText.setBackgroundResource(R.drawable.tap_area_color);
          view.setBackgroundResource(R.drawable.choice_area_color);
        } else if (layoutId == R.layout.popup_code_tenkey) {
          resetView(view);
        }
      }
    });

    final View popupView = getContentView();

    popupView.setFocusable(true);
    // ボタン以外の部分に指が触れた場合消えてしまうのを防ぐ
    setOutsideTouchable(false);

    if (layoutId == R.layout.popup_code_tenkey) {
      // Adds an empty purchase through the activity and closes the popup.
      popupTenKeyView.findViewById(R.id.addProductButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          activity.addPurchase("");
          dismiss();
        }
      });
      // 小さいデバイスの時はレイアウトの余白調整
      if (!getActivity().checkDisplaySize()) {
        // Same compact-display adjustment as earlier in this constructor, here with margins of 30
        // on the price field and tax group.
        RelativeLayout productInfoLayout = (RelativeLayout) popupTenKeyView
            .findViewById(R.id.productInfoLayout);
        productInfoLayout.setPadding(5, 5, 5, 10);
        LinearLayout inputPriceLinearLayout = (LinearLayout) popupTenKeyView
            .findViewById(R.id.inputPriceLinearLayout);
        RelativeLayout.LayoutParams inputPriceParams = (RelativeLayout.LayoutParams) inputPriceLinearLayout
            .getLayoutParams();
        inputPriceParams.topMargin = 30;
        inputPriceLinearLayout.setLayoutParams(inputPriceParams);
        RadioGroup taxRadioGroup = (RadioGroup) popupTenKeyView
            .findViewById(R.id.taxSelectRadioGroup);
        RelativeLayout.LayoutParams taxRadioGroupParams = (RelativeLayout.LayoutParams) taxRadioGroup
            .getLayoutParams();
        taxRadioGroupParams.bottomMargin = 30;
        taxRadioGroup.setLayoutParams(taxRadioGroupParams);
      }
    } else {
      // Open-price layout: sets its title and preselects the tax choice that matches the default
      // taxType of 2.
      if (layoutId == R.layout.popup_tenkey) {
        TextView titleTextView = (TextView) popupView.findViewById(R.id.popupTenkeyTitle);
        titleTextView.setText(R.string.add_no_data_product);
        final RadioGroup taxSelectRadioGroup = (RadioGroup) popupTenKeyView
            .findViewById(R.id.taxSelectRadioGroup);
        // デフォルトで「外税」
        taxSelectRadioGroup.check(R.id.withOutTaxRadioButton);
        taxSelectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            radioGroup.check(checkedId);

            // 税種別 1:内税 2:外税 3:非課税
            switch (checkedId) {
            case R.id.withTaxRadioButton:
              taxType = 1;
              break;
            case R.id.withOutTaxRadioButton:
              taxType = 2;
              break;
            case R.id.taxFreeRadioButton:
              taxType = 3;
              break;
            }
          }
        });
      }
    }

    setOutsideTouchable(true);
  }

  /**
   * Builds the popup for ProductTouchSelectActivity. It follows the same steps as the other
   * constructor but wires only the customer, phone, receipt and open-price layouts, and it
   * attaches no click listener to the input view.
   */
  public PopupTenKey(Context context, final ProductTouchSelectActivity productTouchSelectActivity,
      int layoutId) {
    super(context);
    this.productTouchSelectActivity = productTouchSelectActivity;
    this.layoutId = layoutId;
    LayoutInflater inflater = LayoutInflater.from(productTouchSelectActivity);
    popupTenKeyView = inflater.inflate(layoutId, null);
    ViewGroup tenKeyLayout = (ViewGroup) popupTenKeyView.findViewById(R.id.popupTenKeyLinearLayout);
    priceText = (TextView) popupTenKeyView.findViewById(R.id.priceText);
    if (layoutId == R.layout.dialog_customer) {
      inputTargetView = (TextView) popupTenKeyView.findViewById(R.id.cardNoTextView);
    } else if (layoutId == R.layout.dialog_receipt) {
      inputTargetView = (TextView) popupTenKeyView.findViewById(R.id.receiptNoTextView);
    } else if (layoutId == R.layout.dialog_customer_phone) {
      inputTargetView = (TextView) popupTenKeyView.findViewById(R.id.phoneNumberTextView);
    } else {
      inputTargetView = (TextView) popupTenKeyView.findViewById(R.id.priceTextView);
    }

    final CustomTenKeyListener tenKeyListener = new CustomTenKeyListener(inputTargetView);
    tenKeyManager = new CustomTenKeyManager(productTouchSelectActivity, tenKeyListener);
    tenKeyManager.calcSize(popupTenKeyView.findViewById(R.id.popupTenKeyLinearLayout), false);
    tenKeyLayout.addView(tenKeyManager.getView());

    if (layoutId == R.layout.dialog_customer) {
      popupTenKeyView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          tenKeyListener.onClear();
          tenKeyManager.able();
          popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
          popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
          // On this activity, cancel in the card dialog also disables the point-detail button when
          // the OM flag and a printer are set.
          if (PrefKey.OM_FLG.getBoolean(productTouchSelectActivity)
              && PrefKey.PRINTER_TYPE.getInt(productTouchSelectActivity) != PrinterType.NOT_USE
                  .getValue()) {
            popupTenKeyView.findViewById(R.id.printPointDetail).setEnabled(false);
          }
        }
      });
      popupTenKeyView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (customerModel != null && customerModel.isOmPhone()) {
            sendOmApi(customerModel);
          } else {
            productTouchSelectActivity.setCustomerInfo(customerModel);
            dismiss();
          }
        }
      });
    } else if (layoutId == R.layout.dialog_customer_phone) {
      // Same print-button visibility rule as for ProductActivity: hidden without the OM flag or a
      // printer, disabled otherwise.
      if (!PrefKey.OM_FLG.getBoolean(productTouchSelectActivity)
          || PrefKey.PRINTER_TYPE.getInt(
              productTouchSelectActivity) == PrinterType.NOT_USE.getValue()) {
        int pointReceiptButtonVisible =
            getActivity().checkDisplaySize() ? View.INVISIBLE : View.GONE;
        popupTenKeyView.findViewById(R.id.printPointDetail).setVisibility(pointReceiptButtonVisible);
      } else {
        popupTenKeyView.findViewById(R.id.printPointDetail).setEnabled(false);
      }
      createCustomerListView(productTouchSelectActivity);

      popupTenKeyView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          tenKeyListener.onClear();
          tenKeyManager.able();
          popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
          popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
          ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText("");
          if (PrefKey.OM_FLG.getBoolean(productTouchSelectActivity)
              && PrefKey.PRINTER_TYPE.getInt(
                  productTouchSelectActivity) != PrinterType.NOT_USE.getValue()) {
            popupTenKeyView.findViewById(R.id.printPointDetail).setEnabled(false);
          }
          customerAdapter.customerNotSelected();
          customerAdapter.clear();
          customerAdapter.notifyDataSetChanged();
        }
      });

      popupTenKeyView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // As with ProductActivity, OM phone customers are refetched before commit, and any
          // send_msg is shown before the popup closes.
          if (customerModel != null && customerModel.isOmPhone()) {
            sendOmApi(customerModel);
          } else {
            productTouchSelectActivity.setCustomerInfo(customerModel);
            if (customerModel.getSend_msg() != null) {
              showAmcMsgDialog(
                  productTouchSelectActivity, customerModel.getSend_type(), customerModel
                      .getSend_msg());
            }
            dismiss();
          }
        }
      });

      popupTenKeyView.findViewById(R.id.printPointDetail).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (customerModel != null) {
            sendOmApiPointReceipt(customerModel);
          } else {
            productTouchSelectActivity.setCustomerInfo(customerModel);
            if (customerModel.getSend_msg() != null) {
              showAmcMsgDialog(
                  productTouchSelectActivity, customerModel.getSend_type(), customerModel
                      .getSend_msg());
            }
          }
        }
      });

      // 小さいデバイスの時はレイアウトの余白調整
      if (!getActivity().checkDisplaySize()) {
        // On smaller displays the customer panel loses its top padding and the list header its top
        // margin.
        LinearLayout customerInfoLayout = (LinearLayout) popupTenKeyView
            .findViewById(R.id.customerInfoLayout);
        customerInfoLayout.setPadding(customerInfoLayout.getPaddingLeft(), 5,
            customerInfoLayout.getPaddingRight(), 0);
        LinearLayout customerListHeader = (LinearLayout) popupTenKeyView
            .findViewById(R.id.customerListHeader);
        LinearLayout.LayoutParams customerListHeaderParams = (LinearLayout.LayoutParams) customerListHeader
            .getLayoutParams();
        customerListHeaderParams.topMargin = 0;
        customerListHeader.setLayoutParams(customerListHeaderParams);
      }
    } else if (layoutId == R.layout.dialog_receipt) {
      popupTenKeyView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          tenKeyListener.onClear();
          tenKeyManager.able();
          popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
          popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
        }
      });
      // Commits the receipt number, with the grouping spaces removed, to this activity.
      popupTenKeyView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (customerModel != null && customerModel.isOmPhone()) {
            sendOmApi(customerModel);
          } else {
            productTouchSelectActivity.setReceiptNo(
                inputTargetView.getText().toString().replace(" ", ""));
            dismiss();
          }
        }
      });
    }

    // ">"マークの部分にバックグランドをセット
    inputTargetView.setBackgroundResource(R.drawable.choice_area_color);

    // ポップアップビューの設定
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Uses the same window sizing as the ProductActivity constructor.
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    setContentView(popupTenKeyView);
    setHeight(size.y - 80);
    if (getActivity().checkDisplaySize()) {
      setWidth(size.x - 200);
    } else {
      setWidth(size.x - 70);
    }
    ImageButton tencCancelImageButton = (ImageButton) popupTenKeyView.findViewById(
        R.id.tenkeyCancelImageButton);
    tencCancelImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    // Open-price layout: preselects the tax choice matching taxType 2 and keeps taxType in step
    // with the radio group.
    if (layoutId == R.layout.popup_tenkey) {
      final RadioGroup taxSelectRadioGroup = (RadioGroup) popupTenKeyView
          .findViewById(R.id.taxSelectRadioGroup);
      // デフォルトで「外税」
      taxSelectRadioGroup.check(R.id.withOutTaxRadioButton);
      taxSelectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
          radioGroup.check(checkedId);

          // 税種別 1:内税 2:外税 3:非課税
          switch (checkedId) {
          case R.id.withTaxRadioButton:
            taxType = 1;
            break;
          case R.id.withOutTaxRadioButton:
            taxType = 2;
            break;
          case R.id.taxFreeRadioButton:
            taxType = 3;
            break;
          }
        }
      });
    }

    setOutsideTouchable(true);
  }

  /**
   * Opens the popup centred on the parent. The anchor id sets the state: product-code entry stores
   * key, defaults maxLength to 20 and enables the auto-lookup; the customer button reads the card
   * digit count from preferences; the receipt anchor allows 22 digits.
   */
  public void showPopupTenKey(View parent, String key) {
    viewId = parent.getId();
    TextView titleTextView = (TextView) popupTenKeyView.findViewById(R.id.popupTenkeyTitle);
    if (viewId == R.id.productNameLabelTextView) {
      TextView descriptionTextView = (TextView) popupTenKeyView
          .findViewById(R.id.descriptionTextView);
      titleTextView.setText(R.string.input_product_code_title);
      descriptionTextView.setText(R.string.input_product_code_description);
      this.key = key;
      maxLength = INSTORE_LENGTH;
      productMode = 1;
    } else if (viewId == R.id.customerButton) {
      if (layoutId == R.layout.dialog_customer || layoutId == R.layout.dialog_customer_phone) {
        if (activity != null) {
          maxLength = PrefKey.CUST_CARD_NO_DIGITS.getInt(activity);
        } else {
          maxLength = PrefKey.CUST_CARD_NO_DIGITS.getInt(productTouchSelectActivity);
        }
      }
      titleTextView.setText(R.string.customer_dialog_titile);
    } else if (viewId == R.id.receiptNoRelativeLayout) {
      maxLength = 22;
      titleTextView.setText(R.string.receipt_dialog_titile);
    }


    setAnimationStyle(R.style.AnimationPopup);
    showAtLocation(parent, Gravity.CENTER, 0, 0);
  }

  /**
   * Opens the price-change popup. It stores the row position used later by changePrice, shows the
   * current price text, and sets maxLength to 7.
   */
  public void showPopupTenKey(View parent, String data, int position) {
    viewId = parent.getId();
    this.position = position;
    TextView titleTextView = (TextView) popupTenKeyView.findViewById(R.id.popupTenkeyTitle);
    TextView descriptionTextView = (TextView) popupTenKeyView
        .findViewById(R.id.descriptionTextView);
    descriptionTextView.setText(R.string.input_price_description);
    maxLength = 7;
    TextView beforePriceTextView = (TextView) popupTenKeyView
        .findViewById(R.id.beforePriceTextView);
    beforePriceTextView.setText(data);
    titleTextView.setText(R.string.change_price_title);
    showAtLocation(parent, Gravity.CENTER, 0, 0);
  }

  /**
   * 入力モードをセット
   * @param mode
   */
  public void setMode(int mode) {
    // Switches key input between the input view (0) and the price field (1). It does not change
    // any highlight.
    this.mode = mode;
  }

  /**
   * Must be called before any server lookup that posts through q.
   */
  public void setPosQuery(PosQuery q) {
    this.q = q;
  }

  /**
   * Only the first preference flag that is on decides the backend, checked in this order: BCP,
   * AMC, OM, POINT_ELLEGAL_PROTECT. With none set, the plain server lookup below is used.
   */
  public void findCustomerInfo(String cardNo) {
    PosActivity ac = getActivity();

    if (PrefKey.BCP_FLG.getBoolean(ac)) {
      findCustomerInfoBCP(cardNo, ac);
    } else if (PrefKey.AMC_FLG.getBoolean(ac)) {
      findCustomerInfoAMC(cardNo, ac);
    } else if (PrefKey.OM_FLG.getBoolean(ac)) {
      findCustomerInfoOm(cardNo, ac);
    } else if (PrefKey.POINT_ELLEGAL_PROTECT_FLG.getBoolean(ac)) {
      findCustomerInfoByPhone(cardNo, ac);
    } else {
      findCustomerInfo(cardNo, ac);
    }
  }

  /**
   * 顧客情報取得
   * @param cardNo
   */
  private void findCustomerInfo(final String cardNo, final PosActivity activity) {
    // 顧客カード番号のバリデーション設定ありの場合
    if (PrefKey.CUST_CARD_NO_VALIDATE_FLG.getBoolean(activity)
        && cardNo.length() < PrefKey.CUST_CARD_NO_DIGITS.getInt(activity)) {
      // With length validation on, a card number shorter than the configured digit count resets
      // the dialog and shows the digit-count error.
      clear();
      // 指定されたバーコード桁と違います
      errDialog(activity);
    } else {
      // The number must also pass checkValidate, which uses the configured pattern.
      if (!checkValidate(cardNo, activity)) {
        clear();
        // バーコードの種類が違います
        errValidateDialog(activity);
      } else {
        // The keypad stays locked while the request is pending. The error callback unlocks it;
        // success leaves it locked until cancel.
        tenKeyManager.disable();

        if (PrefKey.BCP_FLG.getBoolean(activity)) {
          // ビジコムの場合
          findCustomerInfoBCP(cardNo, activity);
        } else {
          // Keeps only the last maxLength digits. For example, with maxLength 13 a 16-digit input
          // loses its first three digits.
          String sendCardNo = cardNo;
          if (sendCardNo.length() > maxLength) {
            sendCardNo = sendCardNo.substring(sendCardNo.length() - maxLength);
          }

          // Posts the card number and the terminal's stored MAC address to the customer sync
          // endpoint on the configured server host.
          String host = AppConfig.getServerHost(activity);
          // APIコール
          String apiEndPoint = "http://" + host + "/api/master/sync/customer";
          Map<String, Object> params = new HashMap<String, Object>();
          params.put("cardNo", sendCardNo);
          params.put("macAddress", PrefKey.MAC_ADDRESS.getString(activity));

          final String cardNo2 = sendCardNo;

          JsonCallback<CustomerJsonModel> callback = new JsonCallback<CustomerJsonModel>() {

            @Override
            public void success(CustomerJsonModel model, String json) {
              // A non-null cardNo in the response means the customer exists. A deleted customer
              // (delFlg not 0) resets the dialog and shows the deletion error instead.
              if (model.cardNo != null) {
                // 削除済みの場合
                if (model.delFlg != 0) {
                  clear();
                  deleteDialog(activity);
                  return;
                }
                tenKeyManager.disable();
                CustomerModel model2 = new CustomerModel(model);
                customerModel = model2;
              } else {
                // An unknown card becomes a placeholder new member with id 0 and 0 points, which
                // OK can still commit.
                customerModel = new CustomerModel();
                customerModel.setId(0L);
                customerModel.setCardNo(cardNo2);
                customerModel.setCustomerName("新規会員");
                customerModel.setPoint(0);
              }

              // Both found and new-member results enable OK and cancel and show card, name and
              // points.
              popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(true);
              popupTenKeyView.findViewById(R.id.okButton).setEnabled(true);
              ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText(customerModel
                  .getCardNo());
              ((TextView) popupTenKeyView.findViewById(R.id.customerNameTextView))
                  .setText(customerModel.getCustomerName());
              ((TextView) popupTenKeyView.findViewById(R.id.pointTextView)).setText(CommaUtil
                  .withComma(customerModel.getPoint()));
            }

            @Override
            public void error(AjaxStatus status, Exception e) {

              // On a network failure the keypad is unlocked and a warning shown. customerModel
              // keeps the card number with an empty name and 0 points, and OK and cancel are not
              // enabled here.
              tenKeyManager.able();
              showNetworkErrorDialog(activity);
              customerModel = new CustomerModel();
              customerModel.setId(0L);
              customerModel.setCardNo(cardNo2);
              customerModel.setCustomerName("");
              customerModel.setPoint(0);
              ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText(customerModel
                  .getCardNo());
              ((TextView) popupTenKeyView.findViewById(R.id.customerNameTextView))
                  .setText(customerModel.getCustomerName());
              ((TextView) popupTenKeyView.findViewById(R.id.pointTextView)).setText(CommaUtil
                  .withComma(customerModel.getPoint()));
            }
          };

          q.jsonPost(apiEndPoint, params, CustomerJsonModel.class, callback);
        }
      }
    }
  }

  /**
   * Searches by card number and/or phone number. The card number is validated only when present.
   * The phone is read from its field and cut to PHONE_LENGTH characters, and both are sent as JSON
   * in the data parameter together with the MAC address.
   */
  private void findCustomerInfoByPhone(String cardNo, final PosActivity activity) {
    // 検索値が無い場合はバリデーションを行わない
    if (!StringUtils.isEmpty(cardNo)) {
      // 顧客カード番号のバリデーション設定ありの場合
      if (PrefKey.CUST_CARD_NO_VALIDATE_FLG.getBoolean(activity)
          && cardNo.length() < PrefKey.CUST_CARD_NO_DIGITS.getInt(activity)) {
        clearAdapter();
        // 指定されたバーコード桁と違います
        errDialog(activity);
        return;
      } else if (!checkValidate(cardNo, activity)) {
        clearAdapter();
        // バーコードの種類が違います
        errValidateDialog(activity);
        return;
      }
    }
    String phone = ((TextView) popupTenKeyView.findViewById(R.id.phoneNumberTextView)).getText()
        .toString();

    // 電話番号は11文字以内
    if (phone.length() > PHONE_LENGTH) {
      phone = phone.substring(0, PHONE_LENGTH);
    }

    final String sendPhone = phone;

    // With neither a card number nor a phone there is nothing to search, and the keypad stays
    // unlocked.
    if (StringUtils.isEmpty(cardNo) && StringUtils.isEmpty(phone)) {
      return;
    }
    tenKeyManager.disable();
    // Only the last maxLength digits of the card number are sent.
    if (cardNo.length() > maxLength) {
      cardNo = cardNo.substring(cardNo.length() - maxLength);
    }
    final String sendCardNo = cardNo;

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("cardNo", sendCardNo);
    params.put("phone", sendPhone);

    String jsonStr = JsonUtil.toJson(params);

    String host = AppConfig.getServerHost(activity);
    // APIコール
    String apiEndPoint = "http://" + host + "/api/search/customer";
    Map<String, Object> params2 = new HashMap<String, Object>();
    params2.put("data", jsonStr);
    params2.put("macAddress", PrefKey.MAC_ADDRESS.getString(activity));

    JsonCallback<CustomerListJsonModel> callback = new JsonCallback<CustomerListJsonModel>() {

      @Override
      public void success(CustomerListJsonModel result, String json) {
        // Deleted customers (delFlg not 0) are skipped. In a phone-only search each row's point
        // use follows TEL_POINT_USE_FLG.
        if (!result.getList().isEmpty()) {
          List<CustomerModel> customers = new ArrayList<CustomerModel>();
          for (CustomerJsonModel model : result.getList()) {
            // 削除されていない場合
            if (model.delFlg == 0) {

              CustomerModel customer = new CustomerModel(model);
              if (StringUtils.isEmpty(sendCardNo)
                  && StringUtils.isNotEmpty(sendPhone)) {
                customer.setUsePointFlg(PrefKey.TEL_POINT_USE_FLG.getBoolean(activity));
              }
              customers.add(customer);
            }
          }

          if (!customers.isEmpty()) {
            tenKeyManager.able();
            customerAdapter.clear();
            customerAdapter.addAll(customers);
          } else {
            // If every hit was deleted, a card search shows the deletion error and a phone search
            // shows the not-found message.
            if (!StringUtils.isEmpty(sendCardNo)) {
              tenKeyManager.able();
              customerAdapter.clear();
              deleteDialog(activity);
            } else {
              showNoneCustomerErrorDialog(activity);
              tenKeyManager.able();
              customerAdapter.clear();
            }
          }
        } else {
          // An empty result for a card-only search lists a single placeholder new member with id 0
          // and 0 points. Any search involving a phone shows the not-found message.
          if (!StringUtils.isEmpty(sendCardNo)
              && StringUtils.isEmpty(sendPhone)) {
            tenKeyManager.able();
            customerAdapter.clear();
            CustomerModel customerModel = new CustomerModel();
            customerModel.setId(0L);
            customerModel.setCardNo(sendCardNo);
            customerModel.setCustomerName("新規会員");
            customerModel.setPoint(0);
            customerAdapter.addAll(Arrays.asList(customerModel));
          } else {
            showNoneCustomerErrorDialog(activity);
            tenKeyManager.able();
            customerAdapter.clear();
          }
        }
        // Refreshes the list and echoes the card number that was sent, after trimming.
        customerAdapter.notifyDataSetChanged();

        ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText(sendCardNo);
      }

      @Override
      public void error(AjaxStatus status, Exception e) {

        // A network failure unlocks the keypad, warns, and stores a blank-named placeholder for
        // the card number in customerModel.
        tenKeyManager.able();
        showNetworkErrorDialog(activity);
        customerModel = new CustomerModel();
        customerModel.setId(0L);
        customerModel.setCardNo(sendCardNo);
        customerModel.setCustomerName("");
        customerModel.setPoint(0);
        ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText(customerModel
            .getCardNo());
        ((TextView) popupTenKeyView.findViewById(R.id.customerNameTextView)).setText(customerModel
            .getCustomerName());
        ((TextView) popupTenKeyView.findViewById(R.id.pointTextView)).setText(CommaUtil
            .withComma(customerModel.getPoint()));
      }
    };

    q.jsonPost(apiEndPoint, params2, CustomerListJsonModel.class, callback);
  }

  /**
   * AMCフラグ用の会員検索
   * @param cardNo
   */
  private void findCustomerInfoAMC(String cardNo, final PosActivity activity) {
    // The AMC search posts card number, phone and shop code as JSON in the data parameter to the
    // URL stored in preferences. Unlike the server lookups, no MAC address is sent.
    tenKeyManager.disable();
    String sendCardNo = cardNo;
    String sendPhone = ((TextView) popupTenKeyView.findViewById(R.id.phoneNumberTextView))
        .getText().toString();
    // The card keeps its last maxLength digits and the phone its first PHONE_LENGTH characters.
    if (sendCardNo.length() > maxLength) {
      sendCardNo = sendCardNo.substring(sendCardNo.length() - maxLength);
    }
    // 電話番号は11文字以内
    if (sendPhone.length() > PHONE_LENGTH) {
      sendPhone = sendPhone.substring(0, PHONE_LENGTH);
    }
    final String cardNo2 = sendCardNo;
    // True when only a phone was given. In that case every listed customer's point use follows
    // TEL_POINT_USE_FLG.
    final boolean onlyPhone =
        StringUtils.isEmpty(sendCardNo) && StringUtils.isNotEmpty(sendPhone);

    String host = PrefKey.AMC_SELECT_CUST_URL.getString(activity);
    // APIコール
    String apiEndPoint = host;
    String shopNo = PrefKey.SHOP_CODE.getString(activity);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("cust_card_no", cardNo2);
    params.put("phone_number", sendPhone);
    params.put("shop_code", shopNo);

    String jsonStr = JsonUtil.toJson(params);

    Map<String, Object> params2 = new HashMap<String, Object>();
    params2.put("data", jsonStr);

    JsonCallback<CustomerReferenceResultJsonModel> callback = new JsonCallback<CustomerReferenceResultJsonModel>() {

      @Override
      public void success(CustomerReferenceResultJsonModel result, String json) {
        // A non-empty cust_list replaces the result rows; a null or empty one shows the not-found
        // message and an empty list.
        if (result.cust_list != null && !result.cust_list.isEmpty()) {
          tenKeyManager.able();
          customerAdapter.clear();
          List<CustomerModel> customerModelList = new ArrayList<CustomerModel>();
          for (CustomerAmcModel customerAmcModel : result.cust_list) {
            CustomerModel customer = new CustomerModel(customerAmcModel);
            if (onlyPhone) {
              customer.setUsePointFlg(PrefKey.TEL_POINT_USE_FLG.getBoolean(activity));
            }
            customerModelList.add(customer);
          }

          customerAdapter.addAll(customerModelList);
          customerAdapter.notifyDataSetChanged();
        } else {
          showNoneCustomerErrorDialog(activity);
          tenKeyManager.able();
          customerAdapter.clear();
          customerAdapter.notifyDataSetChanged();
        }

        ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText(cardNo2);
      }

      @Override
      public void error(AjaxStatus status, Exception e) {

        // On a network failure the keypad is unlocked, a warning shown, and the result list
        // emptied, while the sent card number stays displayed.
        tenKeyManager.able();
        showNetworkErrorDialog(activity);
        List<CustomerAmcModel> customerAmcModelList = new ArrayList<CustomerAmcModel>();
        CustomerAmcModel customerAmcModel = new CustomerAmcModel();
        customerAmcModel.setCust_card_no(cardNo2);
        customerAmcModel.setCust_name("");
        customerAmcModelList.add(customerAmcModel);
        customerAdapter.clear();
        customerAdapter.notifyDataSetChanged();
        ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText(cardNo2);
      }
    };

    q.jsonPost(apiEndPoint, params2, CustomerReferenceResultJsonModel.class, callback);
  }

  /**
   * 顧客情報取得
   * @param cardNo
   */
  private void findCustomerInfoBCP(final String cardNo, final PosActivity activity) {
    // Trims the card to its last maxLength digits before validating, so the pattern check applies
    // to the value actually sent.
    tenKeyManager.disable();
    String sendCardNo = cardNo;
    if (sendCardNo.length() > maxLength) {
      sendCardNo = sendCardNo.substring(sendCardNo.length() - maxLength);
    }
    if (!checkValidate(sendCardNo, activity)) {
      clear();
      // バーコードの種類が違います
      errValidateDialog(activity);
    } else {
      String host = AppConfig.getServerHost(activity);
      // APIコール
      String apiEndPoint = "http://" + host + "/api/busicom/customerReference";
      Map<String, Object> params = new HashMap<String, Object>();
      // Fixed company and shop code values are sent with every request, together with the trimmed
      // code and the MAC address.
      params.put("company", "10203");
      params.put("shopCode", "019999");
      params.put("code", sendCardNo);

      String jsonStr = JsonUtil.toJson(params);

      Map<String, Object> params2 = new HashMap<String, Object>();
      params2.put("data", jsonStr);
      params2.put("macAddress", PrefKey.MAC_ADDRESS.getString(activity));

      final String cardNo2 = sendCardNo;
      JsonCallback<BusicomReferenceResultJsonModel> callback = new JsonCallback<BusicomReferenceResultJsonModel>() {

        @Override
        public void success(BusicomReferenceResultJsonModel result, String json) {
          // resultType SUCCESS fills the dialog and enables OK. DATA_ERROR offers to continue as a
          // new member through notFoundDialog. Any other result shows the scan error.
          if (result.resultType == ResultCode.SUCCESS.getInt()) {
            tenKeyManager.disable();
            CustomerModel model = new CustomerModel(result);
            customerModel = model;

            popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(true);
            popupTenKeyView.findViewById(R.id.okButton).setEnabled(true);
            ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText(customerModel
                .getCardNo());
            ((TextView) popupTenKeyView.findViewById(R.id.customerNameTextView))
                .setText(customerModel.getCustomerName());
            ((TextView) popupTenKeyView.findViewById(R.id.pointTextView)).setText(CommaUtil
                .withComma(customerModel.getPoint()));
          } else if (result.resultType == ResultCode.DATA_ERROR.getInt()) {
            notFoundDialog(cardNo2);
          } else {
            scanErrDialog();
          }
        }

        @Override
        public void error(AjaxStatus status, Exception e) {
          // After a network failure, a card made only of single-byte digits may still be used: OK
          // builds a blank placeholder through networkErrorCustomer, and cancel just unlocks the
          // keypad. Other input shows the scan error.
          if (checkNo(cardNo2)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(R.string.alert_network_error);
            alert.setMessage(R.string.alert_bcp_point_warning);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                networkErrorCustomer(cardNo2);
                dialog.dismiss();
              }
            });
            alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                tenKeyManager.able();
                dialog.dismiss();
              }
            });
            alert.setCancelable(false);
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
          } else {
            scanErrDialog();
          }
        }
      };

      q.jsonPost(apiEndPoint, params2, BusicomReferenceResultJsonModel.class, callback);
    }

  }

  /**
   * OM用の顧客検索
   * @param cardNo
   * @param activity
   */
  private void findCustomerInfoOm(final String cardNo, final PosActivity activity) {
    ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText("");
    // Empties the card display and locks the keypad before the OM request.
    tenKeyManager.disable();

    OmManager.sendCustInfoAndPointApi(activity, cardNo,
          new ApiResultListener<OmCustomerPointReferenceResultJsonModel>() {

      @Override
      public void onSuccess(OmCustomerPointReferenceResultJsonModel model) {
        // A WITHDRAW or SWITCHED kaiin_status is refused with a dialog naming that status, and the
        // dialog is reset. Any other status lists the single customer and restores the card
        // number; the keypad stays locked until cancel.
        if (model.result == ResultCode.SUCCESS.getInt()) {
          if (StringUtils.equals(model.customerInfo.rs_get_cus_kaiin_info.kaiin_status,
              KaiinStatusType.WITHDRAW.getStringValue())
              || StringUtils.equals(model.customerInfo.rs_get_cus_kaiin_info.kaiin_status,
                  KaiinStatusType.SWITCHED.getStringValue())) {
            String withdrawKaiin = null;
            if (StringUtils.equals(model.customerInfo.rs_get_cus_kaiin_info.kaiin_status,
                KaiinStatusType.WITHDRAW.getStringValue())) {
              withdrawKaiin = KaiinStatusType.WITHDRAW.getDescription();
            } else {
              withdrawKaiin = KaiinStatusType.SWITCHED.getDescription();
            }
            new AlertDialog.Builder(getActivity()).setTitle("顧客ステータスエラー")
                .setIcon(R.drawable.error).setMessage(withdrawKaiin + "会員のため使用できません")
                .setCancelable(false).setPositiveButton("OK", null).show();

            customerAdapter.clear();
            tenKeyManager.able();
            popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
            popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
          } else {
            customerAdapter.clear();
            customerAdapter.addAll(Collections.singleton(new CustomerModel(model)));
            ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText(cardNo);
          }
        } else {
          // A non-success result shows the OM error code and text, empties the list and unlocks
          // the keypad.
          OmManager.createOmErrorDialog(getActivity(),
              model.error_code, model.error_info);

          customerAdapter.clear();
          tenKeyManager.able();
          popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
          popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
        }
      }

      @Override
      public void onFailed(ApiResultModel<OmCustomerPointReferenceResultJsonModel> model) {
        // A transport failure shows the OM network error and resets the list, keypad and buttons.
        OmManager.networkError(getActivity());

        customerAdapter.clear();
        tenKeyManager.able();
        popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
        popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
      }

      @Override
      public void onCancel() {
      }
    });
  }

  /**
   * OM用の顧客検索
   * @param phone
   * @param activity
   */
  private void findCustomerInfoOmByPhone(String phone, final PosActivity activity) {
    // An empty phone returns before locking the keypad, so the popup stays usable.
    if (StringUtils.isEmpty(phone)) {
      return;
    }

    tenKeyManager.disable();

    OmManager.sendSearchPhoneApi(activity, phone,
        new ApiResultListener<OmCustomerPhoneReferenceResultJsonModel>() {

          @Override
          public void onSuccess(OmCustomerPhoneReferenceResultJsonModel result) {
            // Each returned customer is listed with point use following TEL_POINT_USE_FLG. An
            // empty list shows the not-found message; an error result shows the OM error and
            // unlocks the keypad.
            if (result.result == ResultCode.SUCCESS.getInt()) {
              List<CustomerModel> customers = new ArrayList<CustomerModel>();
              for (OmCustomerInfoModel customerOm : result.rs_cust_info) {
                CustomerModel customer = new CustomerModel(customerOm);
                customer.setUsePointFlg(PrefKey.TEL_POINT_USE_FLG.getBoolean(activity));
                customers.add(customer);
              }
              if (!customers.isEmpty()) {
                customerAdapter.clear();
                customerAdapter.addAll(customers);
              } else {
                showNoneCustomerErrorDialog(activity);
                tenKeyManager.able();
                customerAdapter.clear();
              }
            } else {
              OmManager.createOmErrorDialog(activity,
                  result.error_code, result.error_info);
              tenKeyManager.able();
            }
          }

          @Override
          public void onFailed(ApiResultModel<OmCustomerPhoneReferenceResultJsonModel> model) {
            OmManager.networkError(activity);
            tenKeyManager.able();
          }

          @Override
          public void onCancel() {
          }
        });
  }

  /**
   * Refetches the chosen customer by card number, then prints a point-detail receipt. The popup
   * stays open afterwards.
   */
  private void sendOmApiPointReceipt(final CustomerModel customer) {
    OmManager.sendCustInfoAndPointApi(getActivity(), customer.cardNo,
        new ApiResultListener<OmCustomerPointReferenceResultJsonModel>() {

          @Override
          public void onSuccess(OmCustomerPointReferenceResultJsonModel model) {
            if (model.result == ResultCode.SUCCESS.getInt()) {
              // The fresh model keeps the phone-search marker and point-use flag of the tapped
              // row, since those are not part of the OM response.
              customerModel = new CustomerModel(model);
              customerModel.setOmPhone(customer.isOmPhone());
              customerModel.setUsePointFlg(customer.isUsePointFlg());
              OnwardReceiptPrintManager onwardReceiptPrintManager = null;
              // Only one activity field is set, so the runtime type of getActivity decides which
              // activity receives the customer and builds the print manager.
              if (getActivity() instanceof ProductTouchSelectActivity) {
                productTouchSelectActivity.setCustomerInfo(customerModel);
                onwardReceiptPrintManager = new OnwardReceiptPrintManager(
                    productTouchSelectActivity);
              } else {
                activity.setCustomerInfo(customerModel);
                onwardReceiptPrintManager = new OnwardReceiptPrintManager(activity);
              }
              final OnwardReceiptPrintManager manager = onwardReceiptPrintManager;
              final OmPointDetailReceiptModel omPointDetailReceiptModel = new OmPointDetailReceiptModel();
              omPointDetailReceiptModel.setCustomerModel(customerModel);
              // Printing starts only when OM info came back. A waiting dialog is shown while a
              // background thread prints.
              if (customerModel != null && customerModel.getOmInfo() != null) {
                final PosActivity ac = getActivity();
                final ProcessWaitingDialog dialog = new ProcessWaitingDialog(ac);
                dialog.toPointDetailReceiptDialog();
                dialog.show();
                new Thread(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      manager.printPointDetailReceipt(omPointDetailReceiptModel);
                    } catch (PosPrinterException e) {
                      // Printer errors surface as a toast posted back to the UI thread; the print
                      // thread then closes the waiting dialog either way.
                      ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          DsToast.makeText(
                              ac, R.string.toast_printer_connection_error, Toast.LENGTH_LONG, 20.0F)
                              .show();
                        }
                      });
                      e.printStackTrace();
                    }
                    dialog.dismiss();
                  }
                }).start();
              }
            } else {
              OmManager.createOmErrorDialog(getActivity(),
                  model.error_code, model.error_info);
            }
          }

          @Override
          public void onFailed(ApiResultModel<OmCustomerPointReferenceResultJsonModel> model) {
            OmManager.networkError(getActivity());
          }

          @Override
          public void onCancel() {
          }
        });
  }

  /**
   * Refetches an OM customer before committing it. Withdrawn or switched members are refused and
   * the dialog is reset; others are committed with the original point-use flag, and the popup
   * closes.
   */
  private void sendOmApi(final CustomerModel customer) {
    OmManager.sendCustInfoAndPointApi(getActivity(), customer.cardNo,
          new ApiResultListener<OmCustomerPointReferenceResultJsonModel>() {
        @Override
        public void onSuccess(OmCustomerPointReferenceResultJsonModel model) {
          if (model.result == ResultCode.SUCCESS.getInt()) {
            if (StringUtils.equals(model.customerInfo.rs_get_cus_kaiin_info.kaiin_status,
                KaiinStatusType.WITHDRAW.getStringValue())
                || StringUtils.equals(model.customerInfo.rs_get_cus_kaiin_info.kaiin_status,
                    KaiinStatusType.SWITCHED.getStringValue())) {
              // The status text is parsed with NumberUtils.toInt, which yields 0 for text that is
              // not a number, and KaiinStatusType.of supplies the description for the message.
              KaiinStatusType kaiinStatusType = KaiinStatusType.of(
                  NumberUtils.toInt(model.customerInfo.rs_get_cus_kaiin_info.kaiin_status));
              new AlertDialog.Builder(getActivity()).setTitle("顧客ステータスエラー")
                  .setIcon(R.drawable.error)
                  .setMessage(kaiinStatusType.getDescription() + "会員のため使用できません")
                  .setCancelable(false).setPositiveButton("OK", null).show();

              customerAdapter.clear();
              tenKeyManager.able();
              popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
              popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
              if (PrefKey.OM_FLG.getBoolean(
                  getActivity()) && PrefKey.PRINTER_TYPE.getInt(getActivity()) != PrinterType.NOT_USE.getValue()) {
                popupTenKeyView.findViewById(R.id.printPointDetail).setEnabled(false);
              }
            } else {
              customerModel = new CustomerModel(model);
              customerModel.setUsePointFlg(customer.isUsePointFlg());
              if (getActivity() instanceof ProductTouchSelectActivity) {
                productTouchSelectActivity.setCustomerInfo(customerModel);
              } else {
                activity.setCustomerInfo(customerModel);
              }

              dismiss();
            }
          } else {
            OmManager.createOmErrorDialog(getActivity(),
                model.error_code, model.error_info);
          }
        }

        @Override
        public void onFailed(ApiResultModel<OmCustomerPointReferenceResultJsonModel> model) {
          OmManager.networkError(getActivity());
        }

        @Override
        public void onCancel() {
        }
      });
  }

  /**
   * 数字だけで大丈夫か
   * @param no
   * @return
   */
  private boolean checkNo(String no) {
    // True only for all-digit text whose encoded byte length equals its character count. For
    // example, "1234" passes, while a full-width digit passes isDigits but takes more than one
    // byte under the usual UTF-8 default, so it fails.
    boolean isOnlyNum = false;
    if (NumberUtils.isDigits(no)) {
      int result = no.length();
      isOnlyNum = (result == no.getBytes().length);
    }

    return isOnlyNum;
  }

  /**
   * 顧客情報がなかった場合
   * @param cardNo
   */
  private void notFoundCustomer(String cardNo) {
    // Builds a new-member placeholder with id 0 and 0 points, then shows it with OK and cancel
    // enabled.
    customerModel = new CustomerModel();
    customerModel.setId(0L);
    customerModel.setCardNo(cardNo);
    customerModel.setCustomerName("新規会員");
    customerModel.setPoint(0);
    ableBtn();
  }

  /**
   * 顧客がみつからなかった場合のエラーダイアログ
   * @param cardNo
   */
  private void notFoundDialog(final String cardNo) {
    // OK continues with a new-member placeholder for the card; CANCEL only unlocks the keypad. The
    // dialog cannot be dismissed by touching outside it.
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle(R.string.alert_none_customerData_error_title);
    alert.setMessage(R.string.alert_none_bcp_error_message);
    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        notFoundCustomer(cardNo);
        dialog.dismiss();
      }
    });
    alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        tenKeyManager.able();
        dialog.dismiss();
      }
    });
    alert.setCancelable(false);
    AlertDialog alertDialog = alert.create();
    alertDialog.show();
  }

  /**
   * BCPエラー
   */
  private void scanErrDialog() {
    // Acknowledging unlocks the keypad and empties the card number so a new scan can start.
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setIcon(R.drawable.error);
    alert.setTitle(R.string.alert_scan_error_title);
    alert.setMessage(R.string.alert_scan_error);
    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        tenKeyManager.able();
        ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText("");
        dialog.dismiss();
      }
    });
    alert.setCancelable(false);
    AlertDialog alertDialog = alert.create();
    alertDialog.show();
  }

  /**
   * バーコードエラーダイアログ
   */
  private void errDialog(PosActivity ac) {
    // バーコード桁エラー
    String s = ac.getResources().getString(R.string.alert_scan_validate);
    // Puts the configured digit count in place of the "X" in the message string.
    s = s.replace("X", String.valueOf(PrefKey.CUST_CARD_NO_DIGITS.getInt(ac)));

    AlertDialog.Builder alert = new AlertDialog.Builder(ac);
    alert.setIcon(R.drawable.error);
    alert.setTitle(R.string.alert_scan_validate_title);
    alert.setMessage(s);
    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        tenKeyManager.able();
        ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText("");
        dialog.dismiss();
      }
    });
    alert.setCancelable(false);
    AlertDialog alertDialog = alert.create();
    alertDialog.show();
  }

  /**
   * 初期化
   */
  private void clear() {
    ((TextView) popupTenKeyView.findViewById(R.id.customerNameTextView)).setText("");
    ((TextView) popupTenKeyView.findViewById(R.id.pointTextView)).setText("");
    // Unlocks the keypad and disables OK and cancel, so a rejected number cannot be committed.
    tenKeyManager.able();
    popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
    popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
  }

  /**
   * 顧客アダプタの初期化
   */
  private void clearAdapter() {
    // Used by the phone search after a rejected card: unlocks the keypad and empties the result
    // list.
    tenKeyManager.able();
    customerAdapter.clear();
    customerAdapter.notifyDataSetChanged();
  }

  /**
   *  削除されている顧客エラー
   * @param ac
   */
  private void deleteDialog(final PosActivity ac) {
    // After acknowledging, the keypad is unlocked and the card number emptied.
    AlertDialog.Builder alert = new AlertDialog.Builder(ac);
    alert.setIcon(R.drawable.error);
    alert.setTitle(R.string.alert_customer_delete_title);
    alert.setMessage(R.string.alert_customer_delete);
    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        tenKeyManager.able();
        ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText("");
        dialog.dismiss();
      }
    });
    alert.setCancelable(false);
    AlertDialog alertDialog = alert.create();
    alertDialog.show();
  }

  /**
   * ネットワークエラー
   * @param cardNo
   */
  private void networkErrorCustomer(String cardNo) {
    // Placeholder with a blank name and 0 points for continuing after a network failure.
    customerModel = new CustomerModel();
    customerModel.setId(0L);
    customerModel.setCardNo(cardNo);
    customerModel.setCustomerName("");
    customerModel.setPoint(0);
    ableBtn();
  }

  /**
   * ボタンの有効化
   */
  private void ableBtn() {
    // Reads customerModel, so callers assign it first. It enables OK and cancel and shows card,
    // name and points.
    popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(true);
    popupTenKeyView.findViewById(R.id.okButton).setEnabled(true);
    ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText(customerModel
        .getCardNo());
    ((TextView) popupTenKeyView.findViewById(R.id.customerNameTextView)).setText(customerModel
        .getCustomerName());
    ((TextView) popupTenKeyView.findViewById(R.id.pointTextView)).setText(CommaUtil
        .withComma(customerModel.getPoint()));
  }

  /**
   * Returns the owning activity from whichever constructor built this popup.
   */
  private PosActivity getActivity() {
    if (activity != null) {
      return activity;
    }
    return productTouchSelectActivity;
  }

  /**
   * ネットワークエラー
   * @param activity
   */
  private void showNetworkErrorDialog(PosActivity activity) {
    // Only informs the user; the caller handles the keypad and customerModel.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.alert_network_error);
    builder.setMessage(R.string.alert_customer_point_warning);
    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.setCancelable(false);
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * 顧客情報なし
   * @param activity
   */
  private void showNoneCustomerErrorDialog(PosActivity activity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.alert_none_customerData_error_title);
    builder.setMessage(R.string.alert_none_customerData_error_message);
    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.setCancelable(false);
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Customer result list with a single highlighted selection. Tapping a row stores that customer
   * in the outer customerModel and enables OK, cancel and, under the OM flag, printing.
   */
  private class CustomerAdapter extends ArrayAdapter<CustomerModel> {

    /**
     * Selection value meaning that no row is chosen.
     */
    private final static int notSelected = -1;

    private int selectedPosition = notSelected;

    private LayoutInflater layoutInflater;

    private PosActivity ac;

    /**
     * Read once at construction; when set, each row also shows the kana name.
     */
    private boolean amcFlg;

    private CustomerAdapter(Context context, int textViewResourceId,
        List<CustomerModel> customers, PosActivity ac) {
      super(context, textViewResourceId, customers);
      layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.ac = ac;
      this.amcFlg = PrefKey.AMC_FLG.getBoolean(ac);
    }

    public void customerNotSelected() {
      selectedPosition = notSelected;
      notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      // Reuses recycled row views and inflates only when none is given.
      if (view == null) {
        view = layoutInflater.inflate(R.layout.view_list_customer_amc, null);
      }
      // Recycled rows are recoloured on every bind so an old highlight does not carry over.
      if (position == selectedPosition) {
        view.setBackgroundColor(ac.getResources().getColor(R.color.listItemSelectedColor));
      } else {
        view.setBackgroundColor(ac.getResources().getColor(R.color.popupBgColor));
      }

      final CustomerModel item = getItem(position);
      if (item != null) {
        final AQuery aq = new AQuery(view);
        // The row position is stored in a hidden view. The click handler reads it back to record
        // which row is selected.
        aq.id(R.id.customerPositionHidden).text(String.valueOf(position));
        aq.id(R.id.customerNameTextView).text(item.getCustomerName());
        if (amcFlg) {
          aq.id(R.id.customerNameKanaTextView).visible()
              .text(item.getCustomerKanaName());
        }
        // Phone-searched OM customers have no points yet, so a dash is shown; the points are
        // fetched when OK or print is pressed.
        if (item.isOmPhone()) {
          aq.id(R.id.customerPointTextView).text("―");
        } else {
          aq.id(R.id.customerPointTextView).text(CommaUtil.withComma(item.getPoint()));
        }
        aq.id(R.id.customerLinearLayout).clicked(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectedPosition = Integer.valueOf((String) aq.id(R.id.customerPositionHidden)
                .getText());
            customerModel = item;
            popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(true);
            popupTenKeyView.findViewById(R.id.okButton).setEnabled(true);
            if (PrefKey.OM_FLG.getBoolean(ac)) {
              popupTenKeyView.findViewById(R.id.printPointDetail).setEnabled(true);
            }
            notifyDataSetChanged();
          }
        });
      }
      return view;
    }
  }

  /**
   * Binds a new empty adapter to the dialog's list view. The lookups later fill the adapter
   * through addAll.
   */
  private void createCustomerListView(PosActivity activity) {
    customerListView = (ListView) popupTenKeyView.findViewById(R.id.customerListView);
    customerAdapter = new CustomerAdapter(activity, 0, new ArrayList<CustomerModel>(), activity);
    customerListView.setAdapter(customerAdapter);
  }

  /**
   * ＡＭＣメッセージ表示
   * @param activity
   */
  private void showAmcMsgDialog(PosActivity activity, Integer classification, String errMsg) {
    // Icon by classification: 0 information, 1 alert, 2 error. A null or any other value shows no
    // icon.
    AlertDialog.Builder alert = new AlertDialog.Builder(activity);

    if (classification != null) {
      if (classification == 0) {
        alert.setIcon(R.drawable.information);
      } else if (classification == 1) {
        alert.setIcon(R.drawable.alert);
      } else if (classification == 2) {
        alert.setIcon(R.drawable.error);
      }
    }
    alert.setTitle(R.string.alert_amc_message);
    alert.setMessage(errMsg);
    alert.setNegativeButton("OK", null);

    alert.setCancelable(false);
    AlertDialog alertDialog = alert.create();
    alertDialog.show();
  }

  /**
   * バリデーションチェック
   * @param cardNo
   * @param ac
   * @return
   */
  private boolean checkValidate(String cardNo, PosActivity ac) {
    // Type "1" accepts any input that reached this point. Other types take a regex from
    // CustCardNoValidateType, which must match the whole card number.
    String type = PrefKey.CUST_CARD_NO_VALIDATE_TYPE.getString(ac);

    boolean result = false;

    if (type.equals("1")) {
      // 桁数に合致していればOK
      result = true;
    } else {
      CustCardNoValidateType validate = CustCardNoValidateType.of(type);
      Pattern jan13Pattern = Pattern.compile(validate.getPattern());
      Matcher jan13Matcher = jan13Pattern.matcher(cardNo);

      result = jan13Matcher.matches();
    }

    return result;
  }

  /**
   * バーコードバリデーションエラーダイアログ
   */
  private void errValidateDialog(PosActivity ac) {
    // The message resource id comes from the error type that belongs to the configured validation
    // type.
    CustCardNoValidateType type = CustCardNoValidateType.of(PrefKey.CUST_CARD_NO_VALIDATE_TYPE
        .getString(ac));
    CustCardNoErrType err = CustCardNoErrType.of(type);

    AlertDialog.Builder alert = new AlertDialog.Builder(ac);
    alert.setIcon(R.drawable.error);
    alert.setTitle(R.string.alert_scan_validate_title);
    // After acknowledging, the keypad is unlocked and the card number emptied for a new entry.
    alert.setMessage(err.getId().intValue());
    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        tenKeyManager.able();
        ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText("");
        dialog.dismiss();
      }
    });
    alert.setCancelable(false);
    AlertDialog alertDialog = alert.create();
    alertDialog.show();
  }

  /**
   * アダプターの生成
   * @param products
   */
  private void createAdapter(List<PurchaseModel> products) {
    // Lists product search hits in the code-entry layout. Choosing a row sends its JAN code, taken
    // from the first listener argument, to ProductActivity and closes the popup.
    final ListView listView = (ListView) popupTenKeyView.findViewById(R.id.products);
    final ProductSearchResultAdapter adapter = new ProductSearchResultAdapter(activity,
        R.id.products, products, new ResultListener() {
          @Override
          public void getResult() {
            String janCode = (String) getArgs()[0];

            activity.inputCode(janCode);
            dismiss();
          }
        });
    listView.setAdapter(adapter);
    listView.setVisibility(View.VISIBLE);
    // ヘッダ部分表示
    popupTenKeyView.findViewById(R.id.headerLine).setVisibility(View.VISIBLE);
    popupTenKeyView.findViewById(R.id.headerRow).setVisibility(View.VISIBLE);
  }

  /**
   * Hides the unregistered-product panel and tax choice, un-highlights the price field, and
   * highlights the given view.
   */
  private void resetView(View view) {
    ((TextView) popupTenKeyView.findViewById(R.id.productNameTextView)).setText("");
    popupTenKeyView.findViewById(R.id.inputPriceLinearLayout).setVisibility(View.GONE);
    popupTenKeyView.findViewById(R.id.taxSelectRadioGroup).setVisibility(View.GONE);
    priceText.setBackgroundResource(R.drawable.tap_area_color);
    view.setBackgroundResource(R.drawable.choice_area_color);
  }
}
