/*
 * Base for password hashing schemes: subclasses hash a password with a hex-encoded salt, and
 * isNeedHandle tells by prefix whether a stored hash belongs to a scheme.
 */
package kd.bos.encrypt.pass;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import kd.bos.fs.util.StringUtils;

public abstract class PasswordEncoder {

  public abstract String encryptPassword(String password, String salt)
      throws NoSuchAlgorithmException, InvalidKeySpecException;

  public boolean isNeedHandle(String oldPassword) {
    boolean isTrue = false;
    if (StringUtils.isNotEmpty(oldPassword)) {
      String preFix = getPrefix();
      if (preFix != null) {
        if (oldPassword.startsWith(preFix)) {
          isTrue = true;
        }
      }
    }
    return isTrue;
  }

  /**
   * An empty prefix matches every non-empty password, so a subclass keeping this default claims
   * any stored hash.
   */
  protected String getPrefix() {
    return "";
  }

}
