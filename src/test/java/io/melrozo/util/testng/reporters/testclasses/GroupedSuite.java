/*
 * Two tests that always fail, one in group1 and one in group2, give group-filtered runs something
 * to report.
 */
package io.melrozo.util.testng.reporters.testclasses;

import org.testng.Assert;
import org.testng.annotations.Test;

public class GroupedSuite {
  @Test(groups = "group1")
  public void failing_test_group1() {
    Assert.assertTrue(false);
  }

  @Test(groups = "group2")
  public void failing_test_group2() {
    Assert.assertTrue(false);
  }
}
