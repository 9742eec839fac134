package io.melrozo.util.testng.reporters.testclasses.anotherpkg;

import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.Test;

/**
 * Fixture that the reporter tests run through TestNG; it is not a test of its own. TestNG runs its
 * methods in name order:
 * <ul>
 *   <li>a_passing_test passes and b_skipped_test is skipped;</li>
 *   <li>failing_test2 fails with TestNG's own message;</li>
 *   <li>passing_test passes.</li>
 * </ul>
 * That makes 2 passed, 1 failed and 1 skipped result.
 *
 * <p>It lies in the package of Suite3 and runs after it, so the failure list of the Markdown
 * report leaves the package column of its row empty.
 *
 * <p>The expected reports hold the line numbers of the failing statements, so lines here must not
 * move.
 */
public class Suite4 {

  /**
   * One of this class's two passes.
   */
  @Test
  public void a_passing_test() {
  }

  // Skipped through SkipException, which TestNG reports as a skip and not as a failure.
  @Test
  public void b_skipped_test() {
    throw new SkipException("skipped on purpose");
  }

  // Named failing_test2, so that the reports tell it apart from the failing_test of Suite1 and
  // Suite2 by its name as well as by its package.
  @Test
  public void failing_test2() {
    // Suite4 sorts after Suite3 and shares its package, so this row's package cell stays empty.
    Assert.assertTrue(false);
  }

  @Test
  public void passing_test() {
  }
}
