/*
 * Writes a Markdown section summarising a TestNG run and appends it to a file under TestNG's
 * output directory. generateReport walks every test context of every suite, adding up passed and
 * skipped counts, gathering the failed results and the included and excluded group names. It sorts
 * the failures, then builds the whole section in one StringBuilder and writes it at the end. The
 * failure list and the failure details are built only when at least one test failed. Both use
 * testName, as the sort does, so a test is named the same way everywhere.
 */
package io.melrozo.util.testng.reporters;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.testng.IReporter;
import org.testng.ISuite;
import org.testng.ISuiteResult;
import org.testng.ITestContext;
import org.testng.ITestResult;
import org.testng.internal.Utils;
import org.testng.xml.XmlSuite;

/**
 * Writes a Markdown summary of a TestNG run (counts, failure list, failure details) into TestNG's
 * output directory. Each run appends its own section to the file.
 */
public class JavaTestNGMarkdownReporter implements IReporter {

  /**
   * A trace longer than this many lines is folded into a details block.
   */
  private static final int DETAILS_LINES = 10;
  /**
   * At most this many trace lines are printed; the fold check still uses the full count.
   */
  private static final int MAX_LINES = 50;

  private final File outputFile;
  private final String reportName;
  /**
   * Caps how many failures get a details entry; the failure list always names every failure.
   */
  private final int failureLimit;

  public JavaTestNGMarkdownReporter(File outputFile, String reportName, int failureLimit) {
    this.outputFile = outputFile;
    this.reportName = reportName;
    this.failureLimit = failureLimit;
  }

  @Override
  public void generateReport(List<XmlSuite> xmlSuites, List<ISuite> suites, String outputDirectory) {
    int passed = 0;
    int skipped = 0;
    Set<String> includedGroups = new LinkedHashSet<>();
    Set<String> excludedGroups = new LinkedHashSet<>();
    List<ITestResult> failures = new ArrayList<>();
    for (ISuite suite : suites) {
      for (ISuiteResult suiteResult : suite.getResults().values()) {
        ITestContext context = suiteResult.getTestContext();
        passed += context.getPassedTests().size();
        skipped += context.getSkippedTests().size();
        failures.addAll(context.getFailedTests().getAllResults());
        includedGroups.addAll(Arrays.asList(context.getIncludedGroups()));
        excludedGroups.addAll(Arrays.asList(context.getExcludedGroups()));
      }
    }
    // Sorts by full class name, then by name with parameters, so the output order does not depend
    // on suite order.
    failures.sort(Comparator.comparing((ITestResult r) -> r.getTestClass().getName())
                            .thenComparing(JavaTestNGMarkdownReporter::testName));

    StringBuilder md = new StringBuilder();
    Path path = new File(outputDirectory, outputFile.getPath()).toPath();
    // The title is written only when the file is new, so later runs add sections under one
    // heading.
    if (!Files.exists(path)) {
      md.append("# ").append(reportName).append('\n');
    }
    if (!includedGroups.isEmpty()) {
      md.append("## Test Groups: ").append(String.join(", ", includedGroups));
      if (!excludedGroups.isEmpty()) {
        md.append(", excluded: ").append(String.join(", ", excludedGroups));
      }
      md.append('\n');
    }
    md.append("| Pass :white_check_mark: | Fail :x: | Skipped :heavy_minus_sign: |\n");
    md.append("| ---- | ---- | ------- |\n");
    // The fail count is the number of failed results, so each failing data-provider row counts
    // once.
    md.append('|').append(passed).append('|').append(failures.size()).append('|').append(skipped).append("|\n");
    if (!failures.isEmpty()) {
      appendFailureList(md, failures);
      appendFailureDetails(md, failures);
    }

    try {
      // CREATE with APPEND starts the file if it is missing and otherwise adds to its end.
      Files.writeString(path, md, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (IOException e) {
      // generateReport declares no checked exceptions, so the IOException is rethrown unchecked.
      throw new UncheckedIOException(e);
    }
  }

  private void appendFailureList(StringBuilder md, List<ITestResult> failures) {
    md.append("\n## Failure List\n");
    md.append("| Package | Test Class | Test Name |\n");
    md.append("| ------- | ---------- | --------- |\n");
    String previousPackage = null;
    for (ITestResult failure : failures) {
      String className = failure.getTestClass().getName();
      int lastDot = className.lastIndexOf('.');
      // For "a.b.C", lastDot is 3, giving package "a.b" and class "C". In the default package
      // lastDot is -1, so the package is "" and the class is the whole name.
      String packageName = className.substring(0, Math.max(lastDot, 0));
      // The package cell is left blank when it matches the row above. The first row always shows
      // it, since previousPackage starts as null.
      md.append("| ").append(packageName.equals(previousPackage) ? "" : packageName)
        .append(" | ").append(className.substring(lastDot + 1))
        .append(" | ").append(testName(failure)).append(" |\n");
      previousPackage = packageName;
    }
  }

  private void appendFailureDetails(StringBuilder md, List<ITestResult> failures) {
    md.append("\n## Failure Details\n");
    // For example, with a limit of 3 and 5 failures, the note is added and only the first 3
    // failures in sorted order get details.
    if (failures.size() > failureLimit) {
      md.append("\n(only showing first ").append(failureLimit).append(" failures due to configured limit)\n");
    }
    for (ITestResult failure : failures.subList(0, Math.min(failureLimit, failures.size()))) {
      List<String> lines = Utils.shortStackTrace(failure.getThrowable(), false).lines().toList();
      boolean collapsed = lines.size() > DETAILS_LINES;
      // For a 100-line trace, collapsed is true and 50 lines are kept with a truncation marker.
      // For a 20-line trace, it is folded but kept whole.
      String output = String.join("\n", lines.subList(0, Math.min(lines.size(), MAX_LINES)));
      if (lines.size() > MAX_LINES) {
        output += "\n... (truncated)";
      }
      md.append("\n### `").append(failure.getTestClass().getName()).append('#').append(testName(failure)).append("`\n\n");
      if (collapsed) {
        md.append("<details><summary>Show failure output...</summary>\n\n");
      }
      md.append("```\n").append(output).append("\n```\n");
      if (collapsed) {
        md.append("</details>\n");
      }
    }
  }

  private static String testName(ITestResult result) {
    String name = result.getMethod().getMethodName();
    Object[] parameters = result.getParameters();
    // For a test named t that ran with "foo", the result is "t[foo]"; with no parameters it is
    // just "t".
    return parameters.length == 0 ? name : name + Arrays.toString(parameters);
  }
}
