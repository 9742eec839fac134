package io.melrozo.util.testng.reporters.testclasses;

import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * Fixture that the reporter tests run through TestNG; it is not a test of its own. TestNG runs its
 * methods in name order and then those of {@link Nested}:
 * <ul>
 *   <li>a_failing_parameterized_test fails once per data provider row;</li>
 *   <li>b_passing_test passes and c_skipped_test is skipped;</li>
 *   <li>failing_test fails and passing_test passes;</li>
 *   <li>Nested.failing_nested_test fails.</li>
 * </ul>
 * That makes 2 passed, 4 failed and 1 skipped result.
 *
 * <p>With Suite2, Suite3 and Suite4 it makes the 20 methods of the progress reporter's integration
 * test.
 *
 * <p>The expected reports hold the line numbers of the failing statements, so lines here must not
 * move.
 */
public class Suite1 {

  // Two rows, "foo" and "bar": both invocations of a_failing_parameterized_test fail, and the
  // reports name each one with its parameter in brackets.
  @DataProvider
  public Object[][] names() {
    return new Object[][]{{"foo"}, {"bar"}};
  }

  // A static nested class: TestNG finds it on its own and runs it after the methods of Suite1, and
  // the Markdown report names its class Suite1$Nested.
  public static class Nested {

    /**
     * "Suite1" is a prefix of "Suite1$Nested", so this failure sorts after every failure of
     * Suite1.
     */
    @Test
    public void failing_nested_test() {
      Assert.assertTrue(false);
    }
  }

  /**
   * Each row is a separate failed result, two of the four. Sorting by test name lists [bar] before
   * [foo].
   */
  @Test(dataProvider = "names")
  public void a_failing_parameterized_test(String name) {
    Assert.assertTrue(false);
  }

  @Test
  public void b_passing_test() {
  }

  @Test
  public void c_skipped_test() {
    // This is the one skipped result of this class. SkipException is counted as a skip, not as a
    // failure.
    throw new SkipException("skipped on purpose");
  }

  @Test
  public void failing_test() {
    Assert.assertTrue(false);
  }

  @Test
  public void passing_test() {
  }
}
