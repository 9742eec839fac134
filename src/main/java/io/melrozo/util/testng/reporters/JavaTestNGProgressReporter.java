package io.melrozo.util.testng.reporters;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.testng.IMethodInstance;
import org.testng.IMethodInterceptor;
import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;

/**
 * Prints "N% - F failures/T total" lines, one per 5% step, while a TestNG run goes on.
 */
public class JavaTestNGProgressReporter implements IMethodInterceptor, ITestListener {

  private final PrintStream out;
  private final Set<ITestNGMethod> startedMethods = new HashSet<>();

  private int totalTestCount;
  private int lastPrintedPercent;

  public JavaTestNGProgressReporter(PrintStream out) {
    this.out = out;
  }

  /**
   * Records how many methods will run; the list is returned unchanged.
   */
  @Override
  public List<IMethodInstance> intercept(List<IMethodInstance> methods, ITestContext context) {
    // Each call overwrites the previous total.
    totalTestCount = methods.size();
    return methods;
  }

  /**
   * Counts each method once, so data provider invocations do not move the progress on.
   */
  @Override
  public void onTestStart(ITestResult result) {
    startedMethods.add(result.getMethod());
    // intercept must have run first, since a total of zero would divide by zero. For example, 7 of
    // 20 methods gives 35.
    int percent = startedMethods.size() * 100 / totalTestCount;
    // Integer percentages print only when they land exactly on a multiple of 5. The
    // lastPrintedPercent check stops repeated methods from printing the same step twice.
    if (percent % 5 == 0 && percent > lastPrintedPercent && percent <= 100) {
      lastPrintedPercent = percent;
      // These are the failures of this context so far, not of the whole run.
      int failures = result.getTestContext().getFailedTests().size();
      out.printf("%d%% - %d failures/%d total\n", percent, failures, totalTestCount);
    }
  }

  public int getTotalTestCount() {
    return totalTestCount;
  }
}
