/*
 * Checks the progress reporter, which counts methods when its intercept method is called and then
 * prints a line as each test starts, showing percent done and failures against that total.
 * Unit-style tests call intercept and onTestStart directly with Mockito mocks, while integration
 * tests run real suites through TestNG. Every test captures output in a byte stream. Intercept
 * must come before any onTestStart, because the total in each line comes from the list given to
 * intercept.
 */
package io.melrozo.util.testng.reporters;

import io.melrozo.util.testng.reporters.testclasses.Suite1;
import io.melrozo.util.testng.reporters.testclasses.Suite2;
import io.melrozo.util.testng.reporters.testclasses.anotherpkg.Suite3;
import io.melrozo.util.testng.reporters.testclasses.anotherpkg.Suite4;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.IntStream;

import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.IMethodInstance;
import org.testng.IMethodInterceptor;
import org.testng.IResultMap;
import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JavaTestNGProgressReporterTest {

  private TestNG ng;
  /**
   * Replaced with a new stream before each run, so text from an earlier run never reaches this
   * test's assertions.
   */
  private ByteArrayOutputStream baos;

  @Test
  public void report_1_test() {
    TestResults result = unitStyleInvocation(1);
    Assert.assertEquals(result.output(), "100% - 0 failures/1 total\n");
    Assert.assertEquals(result.testCount(), 1);
  }

  @Test
  public void report_2_tests() {
    TestResults result = unitStyleInvocation(2);
    Assert.assertEquals(result.output(), """
        50% - 0 failures/2 total
        100% - 0 failures/2 total
        """);
    Assert.assertEquals(result.testCount(), 2);
  }

  @Test
  public void report_3_tests() {
    TestResults result = unitStyleInvocation(3);
    // Three methods give 33%, 66% and 100%. Only 100% is a multiple of 5, so the expected output
    // has just that single line.
    Assert.assertEquals(result.output(), """
        100% - 0 failures/3 total
        """);
    Assert.assertEquals(result.testCount(), 3);
  }

  @Test
  public void report_160_tests() {
    // Each of 160 methods adds 0.625%, so every eighth start reaches the next 5% step. That gives
    // 20 lines from 5% to 100%.
    TestResults result = unitStyleInvocation(160);
    Assert.assertEquals(result.output(), """
5% - 0 failures/160 total
10% - 0 failures/160 total
15% - 0 failures/160 total
20% - 0 failures/160 total
25% - 0 failures/160 total
30% - 0 failures/160 total
35% - 0 failures/160 total
40% - 0 failures/160 total
45% - 0 failures/160 total
50% - 0 failures/160 total
55% - 0 failures/160 total
60% - 0 failures/160 total
65% - 0 failures/160 total
70% - 0 failures/160 total
75% - 0 failures/160 total
80% - 0 failures/160 total
85% - 0 failures/160 total
90% - 0 failures/160 total
95% - 0 failures/160 total
100% - 0 failures/160 total
""", "Output should match expected multiline string");
    Assert.assertEquals(result.testCount(), 160);
  }

  @Test
  public void report_more_than_estimated_methods() throws Exception {
    baos = new ByteArrayOutputStream();
    JavaTestNGProgressReporter reporter = new JavaTestNGProgressReporter(new PrintStream(baos));

    // This is a list of methods we will verify prior to any other invocations
    List<IMethodInstance> methods = IntStream.range(0, 1).boxed()
                                             .map(index -> Mockito.mock(IMethodInstance.class))
                                             .toList();
    // The context is null here; only the method list is passed in.
    reporter.intercept(methods, null);

    // One mock method is shared by every start below, so the repeated starts stand for the same
    // method and must not raise the count of 1.
    ITestNGMethod mockMethod = Mockito.mock(ITestNGMethod.class);

    // There are three starts but only one intercepted method, so the expected output is a single
    // 100% line, not one line per start.
    for (int i = 0; i < methods.size() + 2; i++) {
      ITestResult mockResult = Mockito.mock(ITestResult.class);
      Mockito.when(mockResult.getMethod()).thenReturn(mockMethod);

      ITestContext mockContext = Mockito.mock(ITestContext.class);
      Mockito.when(mockResult.getTestContext()).thenReturn(mockContext);

      IResultMap mockResultMap = Mockito.mock(IResultMap.class);
      Mockito.when(mockContext.getFailedTests()).thenReturn(mockResultMap);
      Mockito.when(mockResultMap.size()).thenReturn(0);

      reporter.onTestStart(mockResult);
    }

    TestResults result = new TestResults(reporter.getTotalTestCount(), baos.toString());

    Assert.assertEquals(result.testCount(), 1, "We should not count data provider stuff");
    Assert.assertEquals(result.output(), """
        100% - 0 failures/1 total
        """);
  }

  /**
   * Pairs the reporter's total count with everything it printed, so a test can assert on both.
   */
  record TestResults(int testCount, String output) {

  }

  private TestResults unitStyleInvocation(int numberOfMethods) {
    baos = new ByteArrayOutputStream();
    JavaTestNGProgressReporter reporter = new JavaTestNGProgressReporter(new PrintStream(baos));

    // This is a list of methods we will verify prior to any other invocations
    List<IMethodInstance> methods = IntStream.range(0, numberOfMethods).boxed()
                                             .map(index -> Mockito.mock(IMethodInstance.class))
                                             .toList();
    reporter.intercept(methods, null);

    // Unlike the test above, each start gets its own mock method, so each one counts as a distinct
    // method.
    for (int i = 0; i < methods.size(); i++) {
      ITestResult mockResult = Mockito.mock(ITestResult.class);
      ITestNGMethod mockMethod = Mockito.mock(ITestNGMethod.class);
      Mockito.when(mockResult.getMethod()).thenReturn(mockMethod);

      ITestContext mockContext = Mockito.mock(ITestContext.class);
      Mockito.when(mockResult.getTestContext()).thenReturn(mockContext);

      IResultMap mockResultMap = Mockito.mock(IResultMap.class);
      // The reporter reads failures as the size of the context's failed-test map. Returning 0
      // makes every expected line read "0 failures".
      Mockito.when(mockContext.getFailedTests()).thenReturn(mockResultMap);
      Mockito.when(mockResultMap.size()).thenReturn(0);

      reporter.onTestStart(mockResult);
    }

    return new TestResults(reporter.getTotalTestCount(), baos.toString());
  }

  @Test
  public void integration_test() {
    setupReporter();
    ng.setTestClasses(new Class[]{Suite1.class, Suite2.class, Suite3.class, Suite4.class});

    String output = runIt();

    // The four suites come to 20 counted methods, giving one line per 5% step. Failure counts grow
    // as failing tests finish.
    Assert.assertEquals(output, """
5% - 0 failures/20 total
10% - 2 failures/20 total
15% - 2 failures/20 total
20% - 2 failures/20 total
25% - 3 failures/20 total
30% - 3 failures/20 total
35% - 4 failures/20 total
40% - 4 failures/20 total
45% - 4 failures/20 total
50% - 5 failures/20 total
55% - 6 failures/20 total
60% - 7 failures/20 total
65% - 7 failures/20 total
70% - 7 failures/20 total
75% - 7 failures/20 total
80% - 8 failures/20 total
85% - 8 failures/20 total
90% - 8 failures/20 total
95% - 8 failures/20 total
100% - 9 failures/20 total
""", "Output should match expected multiline string");
  }

  @Test
  public void integration_test_interceptor() {
    // Registered before the reporter, and it drops the last two methods. The expected total of 4
    // relies on the reporter counting the trimmed list. subList fails on fewer than two methods.
    ng.addListener((IMethodInterceptor) (methods, context) -> {
      // Drop the last two methods before the run.
      BiConsumer<String, List<IMethodInstance>> printer = (label, stuff) -> {
        List<String> names = stuff.stream().map(m -> m.getMethod().getMethodName()).toList();
        System.out.printf("intercepting, method list %s interception: %s\n", label, names);
      };
      printer.accept("before", methods);
      List<IMethodInstance> trimmed = methods.subList(0, methods.size() - 2);
      printer.accept("after", trimmed);
      return trimmed;
    });
    // Only use the Suite1 class
    baos = new ByteArrayOutputStream();
    ng.addListener(new JavaTestNGProgressReporter(new PrintStream(baos)));
    ng.setTestClasses(new Class[]{Suite1.class});

    String output = runIt();
    Assert.assertEquals(output, """
        25% - 0 failures/4 total
        50% - 2 failures/4 total
        75% - 2 failures/4 total
        100% - 2 failures/4 total
        """, "Output should match expected multiline string");
  }

  /**
   * baos must already hold the reporter's stream; the result is whatever the reporter printed
   * during the run.
   */
  String runIt() {
    ng.run();
    return baos.toString();
  }

  void setupReporter() {
    baos = new ByteArrayOutputStream();
    ng.addListener(new JavaTestNGProgressReporter(new PrintStream(baos)));
  }

  /**
   * A new TestNG before each test keeps listeners and reporters from earlier tests from carrying
   * over.
   */
  @BeforeMethod
  void setupAndCleanup() throws IOException {
    TestListenerAdapter tla = new TestListenerAdapter();
    ng = new TestNG();
    ng.addListener(tla);
  }
}
