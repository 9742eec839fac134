package io.melrozo.util.testng.reporters.testclasses;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.Test;

/**
 * Fixture that the reporter tests run through TestNG; it is not a test of its own. TestNG runs its
 * methods in name order:
 * <ul>
 *   <li>a_passing_test passes and b_skipped_test is skipped;</li>
 *   <li>failing_test fails with TestNG's own message;</li>
 *   <li>failing_test_long_output and failing_test_really_long_output fail with long messages;</li>
 *   <li>passing_test passes.</li>
 * </ul>
 * That makes 2 passed, 3 failed and 1 skipped result.
 *
 * <p>The tests run it after Suite1, so the progress lines count its failures after the four of
 * Suite1.
 *
 * <p>The expected reports hold the line numbers of the failing statements, so lines here must not
 * move.
 */
public class Suite2 {

  @Test
  public void a_passing_test() {
  }

  // Skipped through SkipException, which TestNG reports as a skip and not as a failure; one such
  // method in each of Suite1 to Suite4 gives the 4 skips of the full run.
  @Test
  public void b_skipped_test() {
    throw new SkipException("skipped on purpose");
  }

  // Fails with TestNG's own message, in a short trace that is shown unfolded.
  @Test
  public void failing_test() {
    Assert.assertTrue(false);
  }

  // Fails with a 20-line message, "line 0" to "line 19": its trace is longer than 10 lines, so the
  // Markdown report folds it into a details block, under a summary line that a reader clicks to
  // open.
  @Test
  public void failing_test_long_output() {
    // Even with the trace frames, these 20 lines stay under the 50-line cut, so the output is
    // folded but not truncated.
    Assert.fail(lines(20));
  }

  // Fails with a 100-line message: the Markdown report keeps its first 50 lines only.
  @Test
  public void failing_test_really_long_output() {
    // This output is folded as well as truncated, and it ends with "... (truncated)".
    Assert.fail(lines(100));
  }

  @Test
  public void passing_test() {
  }

  // "line 0" to "line <count - 1>", one per line.
  private static String lines(int count) {
    // No newline follows the last line.
    return IntStream.range(0, count).mapToObj(i -> "line " + i).collect(Collectors.joining("\n"));
  }
}
