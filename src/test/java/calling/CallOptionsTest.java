/*
 * Checks that building CallOptions from each of four malformed argument lists throws
 * IllegalArgumentException, including a bare key with no value and a non-numeric maxiterations.
 */
package calling;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CallOptionsTest {

  @Test
  public void malformedArgumentsAreRefused() {
    assertThrows(IllegalArgumentException.class, () -> new CallOptions(new String[] {"out"}));
    assertThrows(IllegalArgumentException.class,
        () -> new CallOptions(new String[] {"out=x", "missing=0.9"}));
    assertThrows(IllegalArgumentException.class,
        () -> new CallOptions(new String[] {"signals=a.signals"}));
    assertThrows(IllegalArgumentException.class,
        () -> new CallOptions(new String[] {"out=x", "maxiterations=many"}));
  }
}
