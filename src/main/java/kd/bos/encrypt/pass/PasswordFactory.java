/*
 * Picks a password encoder in one of two ways. To check a stored hash, it tests the registered
 * encoders against the hash's prefix in registration order. To hash a new password, it maps the
 * tenant's configured PBKDF2 iteration count to an encoder.
 */
package kd.bos.encrypt.pass;

import java.util.ArrayList;
import java.util.List;

import kd.bos.encrypt.api.FrameWorkServiceFactory;
import kd.bos.encrypt.pass.encoder.DefaultEncoder;
import kd.bos.encrypt.pass.encoder.HundredThousandEncoder;
import kd.bos.encrypt.pass.encoder.MillionPasswordEncoder;
import kd.bos.encrypt.pass.encoder.TenThousandEncoder;

public class PasswordFactory {

  /**
   * Order matters: DefaultEncoder's empty prefix matches any non-empty hash, so it must be
   * registered last or it would shadow the prefixed encoders.
   */
  private static List<PasswordEncoder> coderList = new ArrayList<>(10);

  static {
    //init all coders
    register(new TenThousandEncoder());
    register(new HundredThousandEncoder());
    register(new MillionPasswordEncoder());
    register(new DefaultEncoder());
  }

  private static void register(PasswordEncoder encoder) {
    if (encoder != null) {
      coderList.add(encoder);
    }
  }

  public static PasswordEncoder getPasswordEncoder(String encryptPassword) {
    for (PasswordEncoder encoder : coderList) {
      if (encoder.isNeedHandle(encryptPassword)) {
        return encoder;
      }
    }
    // Reached only for a null or empty hash, since the registered DefaultEncoder matches every
    // non-empty value.
    return new DefaultEncoder();
  }

  public static PasswordEncoder getCurrentUsingPasswordEncoder() {
    PasswordEncoder returnValue = null;
    // Falls back to 1000000 when the tenant property is unset; any value other than 10000, 100000
    // or 1000000 gets DefaultEncoder, which runs 1000 iterations.
    Integer currentValue = FrameWorkServiceFactory.getFrameWorkService().getIntegerPropertyOfTenant(
        "secruty_password_pbkdf2_iterations", 1000000);
    if (currentValue != null) {
      switch (currentValue) {
        case 10000:
          returnValue = new TenThousandEncoder();
          break;
        case 100000:
          returnValue = new HundredThousandEncoder();
          break;
        case 1000000:
          returnValue = new MillionPasswordEncoder();
          break;
        default:
          returnValue = new DefaultEncoder();
      }
    }
    // Null only when the property lookup itself yields null.
    return returnValue;
  }
}
