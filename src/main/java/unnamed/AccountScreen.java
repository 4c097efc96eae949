/*
 * Shows one MIDP form for four account tasks chosen by a byte mode, each ending in one request on
 * GameManager's connection: mode 0 calls sendChangePassword, 1 sendBindAccount, 2
 * sendRecoverPassword and 3 sendUnbindAccount. showScreen must run first: it stores the mode in a
 * static field, replaces the static instance with a new object and fills its form with the fields
 * that mode uses. commandAction checks the entered text locally and sends only when every check
 * passes. The server's reply reaches onServerMessage, which reads a result byte and either shows
 * an error on the message line or returns to the game canvas with a dialog.
 */
package unnamed;

import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class AccountScreen implements CommandListener
{
  /**
   * Replaced by showScreen on every call. The back command and a successful password-change reply
   * act on this object rather than on the receiver.
   */
  public static AccountScreen instance;
  /**
   * Built fresh with each instance, so every showScreen call starts from an empty form that holds
   * only the items and commands it appends. clearForm sets it to null.
   */
  private Form form = new Form("登录");
  /**
   * Command type 4 is Command.OK and type 2 is Command.BACK; commandAction tells them apart by
   * reference, not by type.
   */
  private Command okCommand = new Command("确定", 4, 1);
  private Command backCommand = new Command("返回", 2, 1);
  /**
   * Static, so it applies to whichever instance is current: 0 change password, 1 bind, 2 recover,
   * 3 unbind. Any other value leaves commandAction doing nothing for the OK command.
   */
  private static byte mode = 0;
  /**
   * The constraint constants are the MIDP TextField values: 0 ANY, 3 PHONENUMBER, 65536 PASSWORD
   * (masked) and 1 EMAILADDR. The number before each is the maximum length, 20 characters or 50
   * for email.
   */
  private TextField accountField = new TextField("", "", 20, 0);
  private TextField phoneField = new TextField("", "", 20, 3);
  private TextField passwordField = new TextField("", "", 20, 65536);
  private TextField newPasswordField = new TextField("", "", 20, 65536);
  private TextField confirmPasswordField = new TextField("", "", 20, 65536);
  private TextField emailField = new TextField("", "", 50, 1);
  private StringItem descriptionItem = new StringItem("", "", 0);
  private StringItem messageItem = new StringItem("", "", 0);

  /**
   * Empties the form and drops it, so after a back press or a successful password change this
   * object holds no form. A later showScreen call builds a new instance rather than reusing this
   * one.
   */
  private void clearForm() {
    if (this.form != null) {
      this.form.deleteAll();
      this.form = null;
    }
  }

  /**
   * Each case repeats one pattern: record the mode, create a new instance, label and preset the
   * fields, append them, attach OK and back with this class as listener, then show the form.
   * Account and password are prefilled from LoginState when set, otherwise empty. An unknown
   * screenType changes nothing.
   */
  public static void showScreen(byte screenType) {
    switch (screenType) {
    case 1:
      mode = 1;
      instance = null;
      instance = new AccountScreen();

      instance.form.deleteAll();
      instance.accountField.setLabel("账号 : ");
      instance.accountField.setString(LoginState.savedAccount == null ? "" : LoginState.savedAccount);

      instance.passwordField.setLabel("密码 : ");
      instance.passwordField.setString(LoginState.savedPassword == null ? "" : LoginState.savedPassword);

      instance.phoneField.setLabel("绑定手机号 : ");
      instance.phoneField.setString("");

      instance.emailField.setLabel("绑定邮箱 : ");
      instance.emailField.setString("");

      instance.messageItem.setText("");
      instance.messageItem.setLabel("");

      // Only modes 1 and 2 append descriptionItem, so its text is seen only there.
      instance.descriptionItem.setText("绑定手机号方便您找回自己的账号密码。请仔细确认输入手机号和邮箱的正确性。");

      instance.form.append(instance.accountField);
      instance.form.append(instance.passwordField);
      instance.form.append(instance.phoneField);
      instance.form.append(instance.emailField);
      instance.form.append(instance.messageItem);
      instance.form.append(instance.descriptionItem);

      instance.form.addCommand(instance.okCommand);
      instance.form.addCommand(instance.backCommand);
      instance.form.setCommandListener(instance);

      Display.getDisplay(GameMIDlet.instance).setCurrent(instance.form);

      break;
    case 0:
      mode = 0;
      instance = null;
      instance = new AccountScreen();

      instance.accountField.setLabel("当前账号 : ");
      instance.accountField.setString(LoginState.savedAccount == null ? "" : LoginState.savedAccount);

      instance.passwordField.setLabel("当前密码 : ");
      instance.passwordField.setString(LoginState.savedPassword == null ? "" : LoginState.savedPassword);

      instance.newPasswordField.setLabel("新密码 : ");
      instance.newPasswordField.setString("");

      instance.confirmPasswordField.setLabel("确认新密码 : ");
      instance.confirmPasswordField.setString("");

      instance.messageItem.setText("");
      instance.messageItem.setLabel("");

      // Mode 0 appends no description item; the message item is last so validation and server
      // errors show below the inputs.
      instance.form.append(instance.accountField);
      instance.form.append(instance.passwordField);
      instance.form.append(instance.newPasswordField);
      instance.form.append(instance.confirmPasswordField);
      instance.form.append(instance.messageItem);

      instance.form.addCommand(instance.okCommand);
      instance.form.addCommand(instance.backCommand);
      instance.form.setCommandListener(instance);

      Display.getDisplay(GameMIDlet.instance).setCurrent(instance.form);

      break;
    case 3:
      mode = 3;
      instance = null;
      instance = new AccountScreen();

      instance.form.deleteAll();
      instance.accountField.setLabel("账号 : ");
      instance.accountField.setString(LoginState.savedAccount == null ? "" : LoginState.savedAccount);

      instance.passwordField.setLabel("密码 : ");
      instance.passwordField.setString(LoginState.savedPassword == null ? "" : LoginState.savedPassword);

      instance.messageItem.setText("");
      instance.messageItem.setLabel("");

      // Mode 3 needs only account and password, the smallest form of the four.
      instance.form.append(instance.accountField);
      instance.form.append(instance.passwordField);
      instance.form.append(instance.messageItem);

      instance.form.addCommand(instance.okCommand);
      instance.form.addCommand(instance.backCommand);
      instance.form.setCommandListener(instance);

      Display.getDisplay(GameMIDlet.instance).setCurrent(instance.form);

      break;
    case 2:
      mode = 2;
      instance = null;
      instance = new AccountScreen();

      instance.form.deleteAll();
      instance.phoneField.setLabel("已绑定的手机号 : ");
      instance.phoneField.setString("");

      instance.emailField.setLabel("已绑定的邮箱 : ");
      instance.emailField.setString("");

      instance.messageItem.setText("");
      instance.messageItem.setLabel("");

      instance.descriptionItem.setText("选择手机号或者邮箱一种输入。就可以收到账号密码信息。");

      // Mode 2 shows no account or password field; the recovery request carries only phone and
      // email.
      instance.form.append(instance.phoneField);
      instance.form.append(instance.emailField);
      instance.form.append(instance.messageItem);
      instance.form.append(instance.descriptionItem);

      instance.form.addCommand(instance.okCommand);
      instance.form.addCommand(instance.backCommand);
      instance.form.setCommandListener(instance);

      Display.getDisplay(GameMIDlet.instance).setCurrent(instance.form);
    }
  }

  /**
   * Returns null when the account is acceptable, otherwise the error text to show. The checks run
   * in order: empty, fewer than 6 characters, more than 11, then any '?' byte. For example "abc"
   * fails on length and never reaches the character check.
   */
  private String validateAccount(String s)
  {
    if ((s == null) || (s.equals(""))) {
      return "账号不能为空!";
    }
    if (s.length() < 6) {
      return "账号不能少于6个字符!";
    }
    if (s.length() > 11) {
      return "账号不能超过11个字符!";
    }
    if (containsNonAscii(s)) {
      return "账号不能为中文";
    }
    return null;
  }

  /**
   * Same contract as validateAccount with a range of 4 to 11 characters. Mode 0 calls it for the
   * current, new and confirmed passwords.
   */
  private String validatePassword(String s)
  {
    if ((s == null) || (s.equals(""))) {
      return "密码不能为空!";
    }
    if (s.length() < 4) {
      return "密码不得少于4位!";
    }
    if (s.length() > 11) {
      return "密码不得高于11位!";
    }
    if (containsNonAscii(s)) {
      return "密码不能为中文!";
    }

    return null;
  }

  // Characters the default encoding cannot represent come out as '?' (63).
  private static boolean containsNonAscii(String s)
  {
    // getBytes uses the platform default encoding, so the result depends on the device charset. A
    // '?' the user actually types is rejected the same way as an unencodable character.
    byte[] bytes = s.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      byte c = bytes[i];
      if (c == 63) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads fields from this object but branches on the static mode, so it relies on showScreen
   * having set both together. Validation errors go to messageItem and nothing is sent; on success
   * the same line reads as a pending request until onServerMessage replies.
   */
  public final void commandAction(Command command, Displayable d)
  {
    // Back goes straight to the game canvas without any check, for every mode.
    if (command == this.backCommand) {
      if (instance != null) {
        instance.clearForm();
      }
      Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
      return;
    }
    String newPwd;
    String confirmPwd;
    String currentPwd;
    String accError;
    String pwdError;
    String newPwdError;
    String confirmError;
    switch (mode) {
    case 0:
      // All four results are computed up front, but only the first failure is shown, in the order
      // account, current password, new password, confirmation.
      newPwd = this.newPasswordField.getString();
      confirmPwd = this.confirmPasswordField.getString();
      currentPwd = this.passwordField.getString();
      accError = validateAccount(this.accountField.getString());
      pwdError = validatePassword(this.passwordField.getString());
      newPwdError = validatePassword(newPwd);
      confirmError = validatePassword(confirmPwd);

      if (accError != null) {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText(accError);
        return;
      }
      if (pwdError != null) {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText(pwdError);
        return;
      }
      if (newPwdError != null) {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText(newPwdError);
        return;
      }
      if (confirmError != null) {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText(confirmError);
        return;
      }
      // Runs after each password is known to be valid, so the values are non-null here. For
      // example new "abcd" and confirmation "abce" stop here, and new equal to current stops on
      // the next check.
      if (!newPwd.equals(confirmPwd)) {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText("两次新密码不符!");
        return;
      }
      if (currentPwd.equals(newPwd)) {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText("旧密码与新密码相同!");
        return;
      }

      this.messageItem.setLabel("提示 :");
      this.messageItem.setText("服务请求中...");
      // LoginState.userId goes with the request; the field values are read as they stand at the
      // moment of sending.
      GameManager.getInstance().connection.sendChangePassword(this.accountField.getString(), LoginState.userId, currentPwd, newPwd);

      break;
    case 3:
      accError = validateAccount(this.accountField.getString());
      pwdError = validatePassword(this.passwordField.getString());
      if (accError != null) {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText(accError);
        return;
      }
      if (pwdError != null) {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText(pwdError);
        return;
      }
      this.messageItem.setLabel("提示 :");
      this.messageItem.setText("服务请求中...");
      // Unbind needs only valid account and password; no phone or email is involved.
      GameManager.getInstance().connection.sendUnbindAccount(this.accountField.getString(), this.passwordField.getString());

      break;
    case 1:
      accError = validateAccount(this.accountField.getString());
      pwdError = validatePassword(this.passwordField.getString());
      String phone = this.phoneField.getString();
      String email = this.emailField.getString();
      if (accError != null) {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText(accError);
        return;
      }
      else if (pwdError != null) {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText(pwdError);
        return; } 
      // At least one of phone or email must be non-empty; otherwise the final else shows the
      // fill-one-of-two message.
      if (((phone != null) && (!phone.equals(""))) || ((email != null) && (!email.equals("")))) {
        // A phone of exactly 11 characters wins: the request carries the phone and an empty email
        // even if an email was typed.
        if ((phone != null) && (phone.length() == 11))
        {
          if ((email != null) && (!email.equals(""))) {
            // With no socket open, the old connection is released, a new one is made to
            // serverHost:serverPort and onOpen is invoked. Failures are only logged and the send
            // below still runs.
            if (GameManager.getInstance().getSocket() == null)
              try {
                GameManager.getInstance().connection.release();
                GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
                GameManager.getInstance().getSocket().onOpen();
              }
              catch (Exception e) {
                GameUtils.logException(e);
              }
            this.messageItem.setLabel("提示 :");
            this.messageItem.setText("服务请求中...");
            GameManager.getInstance().connection.sendBindAccount(this.accountField.getString(), this.passwordField.getString(), phone, "");
          }
          else if (phone.length() == 11) {
            if (GameManager.getInstance().getSocket() == null)
              try {
                GameManager.getInstance().connection.release();
                GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
                GameManager.getInstance().getSocket().onOpen();
              }
              catch (Exception e) {
                GameUtils.logException(e);
              }
            this.messageItem.setLabel("提示 :");
            this.messageItem.setText("服务请求中...");
            GameManager.getInstance().connection.sendBindAccount(this.accountField.getString(), this.passwordField.getString(), phone, "");
          }
          else
          {
            this.messageItem.setLabel("提示 :");
            this.messageItem.setText("邮箱不能为空!");
          }
        } else if ((email != null) && (!email.equals(""))) {
          if (GameManager.getInstance().getSocket() == null) {
            try {
              GameManager.getInstance().connection.release();
              GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
              GameManager.getInstance().getSocket().onOpen();
            }
            catch (Exception e) {
              GameUtils.logException(e);
            }
          }
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("服务请求中...");
          GameManager.getInstance().connection.sendBindAccount(this.accountField.getString(), this.passwordField.getString(), "", email);
        }
        else {
          // A phone of the wrong length with no email lands here.
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("手机号码格式不正确!");
        }
      } else {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText("手机号与邮箱需要填写一项!");
      }

      break;
    case 2:
      String mobilePhone = this.phoneField.getString();
      String emailInput = this.emailField.getString();
      // A phone with no email must be 11 characters and is sent with the empty email. A phone with
      // an email must also be 11 characters, then falls through so both are sent. With no phone,
      // an email alone is sent, and with neither the request is refused.
      if ((mobilePhone != null) && (!mobilePhone.equals(""))) {
        if ((emailInput == null) || (emailInput.equals(""))) {
          if ((mobilePhone != null) && (!mobilePhone.equals(""))) {
            if (mobilePhone.length() != 11) {
              this.messageItem.setLabel("提示 :");
              this.messageItem.setText("手机号长度不正确!");
              return;
            }
            this.messageItem.setLabel("提示 :");
            this.messageItem.setText("服务请求中...");
            GameManager.getInstance().connection.sendRecoverPassword(mobilePhone, emailInput);
            return;
          }
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("手机号与邮箱需要填写一项!");
          return;
        }
        // Both fields are filled here; a wrong-length phone blocks the request even though an
        // email was given.
        if (mobilePhone.length() != 11) {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("手机号长度不正确!");
          return;
        }
      } else if ((emailInput == null) || (emailInput.equals(""))) {
        this.messageItem.setLabel("提示 :");
        this.messageItem.setText("手机号与邮箱需要填写一项!");
        return;
      }
      this.messageItem.setLabel("提示 :");
      this.messageItem.setText("服务请求中...");
      GameManager.getInstance().connection.sendRecoverPassword(mobilePhone, emailInput);
      break;
    }
  }

  /**
   * The command id comes from NetworkThread.protocolType, not from the payload. The payload starts
   * with a one-byte result code. Result codes not listed leave the message line unchanged.
   */
  public final void onServerMessage(byte[] message)
  {
    // The connection is released before the payload is parsed, so it is freed on every reply,
    // including ones with an unknown command id.
    byte result = 0;
    int messageId = NetworkThread.protocolType;
    new StringBuffer().append("接收到指令号 : ").append(messageId).toString();
    GameManager.getInstance().connection.release();
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(message);
      DataInputStream dis = new DataInputStream(bais);

      // Ids 381 to 388 are handled; result 0 always means an unknown error and 1 always means
      // success. Only 381 reads more than the result byte.
      switch (messageId) {
      default:
        break;
      case 383:
        result = dis.readByte();
        if (result == 0)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("未知错误!");
        }
        else if (result == 1)
        {
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
          // Success returns to the game canvas and shows a dialog but leaves the form intact,
          // unlike the 381 success path.
          GameManager.getInstance().showDialog(1, "解绑成功!");
        }
        else if (result == 2)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("账号错误!");
        }
        else if (result == 3)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("密码错误!");
        }
        else if (result == 4)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("已经绑定过!");
        }
        break;
      // Result codes 2 to 4 here mirror those of 383: bad account, bad password, already bound.
      case 382:
        result = dis.readByte();
        if (result == 0)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("未知错误!");
        }
        else if (result == 1)
        {
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
          GameManager.getInstance().showDialog(1, "绑定成功!");
        }
        else if (result == 2)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("账号错误!");
        }
        else if (result == 3)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("密码错误!");
        }
        else if (result == 4)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("已经绑定过!");
        }
        break;
      case 381:
        result = dis.readByte();
        if (result == 0)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("未知错误!");
        }
        else if (result == 1)
        {
          // The reply carries a UTF string after the result byte, which becomes the saved
          // password. manageSaveRecord(0, 1) then runs, and the form is cleared before the dialog.
          LoginState.savedPassword = dis.readUTF();
          GameManager.manageSaveRecord(0, 1);
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
          if (instance != null) {
            instance.clearForm();
          }
          GameManager.getInstance().showDialog(1, "修改密码成功！");
        }
        else if (result == 2)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("账号错误!");
        }
        else if (result == 3)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("密码错误!");
        }
        break;
      // This reply uses codes 5 and 6 for a phone or email that does not match the stored one,
      // instead of codes 2 to 4.
      case 388:
        result = dis.readByte();
        if (result == 0)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("未知错误!");
        }
        else if (result == 1)
        {
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
          GameManager.getInstance().showDialog(1, "找回账号成功!");
        }
        else if (result == 5)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("与绑定的手机号码不一致!");
        }
        else if (result == 6)
        {
          this.messageItem.setLabel("提示 :");
          this.messageItem.setText("与绑定的邮箱不一致!");
        }
        break;
      }
      // Reached only when parsing succeeded; a short payload makes readByte or readUTF throw into
      // the catch below.
      dis.close();
      bais.close();
    } catch (Exception e) {
      // Releases the connection a second time before logging, so a failed parse does not leave it
      // held.
      GameManager.getInstance().connection.release();
      GameUtils.logException(e);
    }
  }
}
