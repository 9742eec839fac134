package io.melrozo.util.testng.reporters;

import io.melrozo.util.testng.reporters.testclasses.GroupedSuite;
import io.melrozo.util.testng.reporters.testclasses.Suite1;
import io.melrozo.util.testng.reporters.testclasses.Suite2;
import io.melrozo.util.testng.reporters.testclasses.anotherpkg.Suite3;
import io.melrozo.util.testng.reporters.testclasses.anotherpkg.Suite4;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.testng.AssertJUnit;
import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Unit test for JavaTestNGMarkdownReporter
 */
public class JavaTestNGMarkdownReporterTest {

  private final File outputFileName = new File("my_output.md");

  private TestNG ng;
  private Path outputPath;

  @Test
  void multiple_suites() throws Exception {
    setupReporter("Multiple Suites Sample", 10);
    ng.setTestClasses(new Class[]{Suite1.class, Suite2.class, Suite3.class, Suite4.class});

    ng.run();

    assertOutput("""
        # Multiple Suites Sample
        | Pass :white_check_mark: | Fail :x: | Skipped :heavy_minus_sign: |
        | ---- | ---- | ------- |
        |8|9|4|
                
        ## Failure List
        | Package | Test Class | Test Name |
        | ------- | ---------- | --------- |
        | io.melrozo.util.testng.reporters.testclasses | Suite1 | a_failing_parameterized_test[bar] |
        |  | Suite1 | a_failing_parameterized_test[foo] |
        |  | Suite1 | failing_test |
        |  | Suite1$Nested | failing_nested_test |
        |  | Suite2 | failing_test |
        |  | Suite2 | failing_test_long_output |
        |  | Suite2 | failing_test_really_long_output |
        | io.melrozo.util.testng.reporters.testclasses.anotherpkg | Suite3 | failing_test2 |
        |  | Suite4 | failing_test2 |

        ## Failure Details
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite1#a_failing_parameterized_test[bar]`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.Suite1.a_failing_parameterized_test(Suite1.java:46)
        ```
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite1#a_failing_parameterized_test[foo]`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.Suite1.a_failing_parameterized_test(Suite1.java:46)
        ```
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite1#failing_test`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.Suite1.failing_test(Suite1.java:60)
        ```
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite1$Nested#failing_nested_test`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.Suite1$Nested.failing_nested_test(Suite1.java:40)
        ```
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite2#failing_test`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.Suite2.failing_test(Suite2.java:43)
        ```
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite2#failing_test_long_output`
        
        <details><summary>Show failure output...</summary>
                
        ```
        java.lang.AssertionError: line 0
        line 1
        line 2
        line 3
        line 4
        line 5
        line 6
        line 7
        line 8
        line 9
        line 10
        line 11
        line 12
        line 13
        line 14
        line 15
        line 16
        line 17
        line 18
        line 19
        	at io.melrozo.util.testng.reporters.testclasses.Suite2.failing_test_long_output(Suite2.java:51)
        ```
        </details>
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite2#failing_test_really_long_output`
        
        <details><summary>Show failure output...</summary>
                
        ```
        java.lang.AssertionError: line 0
        line 1
        line 2
        line 3
        line 4
        line 5
        line 6
        line 7
        line 8
        line 9
        line 10
        line 11
        line 12
        line 13
        line 14
        line 15
        line 16
        line 17
        line 18
        line 19
        line 20
        line 21
        line 22
        line 23
        line 24
        line 25
        line 26
        line 27
        line 28
        line 29
        line 30
        line 31
        line 32
        line 33
        line 34
        line 35
        line 36
        line 37
        line 38
        line 39
        line 40
        line 41
        line 42
        line 43
        line 44
        line 45
        line 46
        line 47
        line 48
        line 49
        ... (truncated)
        ```
        </details>
        
        ### `io.melrozo.util.testng.reporters.testclasses.anotherpkg.Suite3#failing_test2`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.anotherpkg.Suite3.failing_test2(Suite3.java:39)
        ```
        
        ### `io.melrozo.util.testng.reporters.testclasses.anotherpkg.Suite4#failing_test2`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.anotherpkg.Suite4.failing_test2(Suite4.java:39)
        ```
        """);
  }

  @Test
  void no_tests() throws Exception {
    setupReporter("No Tests Sample", 10);
    ng.setTestClasses(new Class[]{String.class});

    ng.run();

    assertOutput("""
        # No Tests Sample
        | Pass :white_check_mark: | Fail :x: | Skipped :heavy_minus_sign: |
        | ---- | ---- | ------- |
        |0|0|0|
        """);
  }

  @Test
  void too_many_fails() throws Exception {
    setupReporter("Too Many Fails Sample", 1);
    ng.setTestClasses(new Class[]{Suite1.class, Suite2.class, Suite3.class, Suite4.class});

    ng.run();

    assertOutput("""
        # Too Many Fails Sample
        | Pass :white_check_mark: | Fail :x: | Skipped :heavy_minus_sign: |
        | ---- | ---- | ------- |
        |8|9|4|
                
        ## Failure List
        | Package | Test Class | Test Name |
        | ------- | ---------- | --------- |
        | io.melrozo.util.testng.reporters.testclasses | Suite1 | a_failing_parameterized_test[bar] |
        |  | Suite1 | a_failing_parameterized_test[foo] |
        |  | Suite1 | failing_test |
        |  | Suite1$Nested | failing_nested_test |
        |  | Suite2 | failing_test |
        |  | Suite2 | failing_test_long_output |
        |  | Suite2 | failing_test_really_long_output |
        | io.melrozo.util.testng.reporters.testclasses.anotherpkg | Suite3 | failing_test2 |
        |  | Suite4 | failing_test2 |

        ## Failure Details
        
        (only showing first 1 failures due to configured limit)
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite1#a_failing_parameterized_test[bar]`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.Suite1.a_failing_parameterized_test(Suite1.java:46)
        ```
        """);
  }

  void assertOutput(String expected) throws IOException {
    String withoutStackTraceVariances = Files.readString(outputPath).replaceAll("(?sm)\\u0009at java.base\\/java.util.ArrayList.*?(```|</details>)", "```");
    AssertJUnit.assertEquals(expected, withoutStackTraceVariances);
  }

  @Test
  public void multiple_groups() throws Exception {
    setupReporter("Same Suite Sample", 10);
    ng.setTestClasses(new Class[]{GroupedSuite.class});
    ng.setGroups("group1");

    ng.run();

    TestListenerAdapter tla = new TestListenerAdapter();
    ng = new TestNG();
    ng.addListener(tla);

    setupReporter("Same Suite Sample", 10);
    ng.setTestClasses(new Class[]{GroupedSuite.class});
    ng.setGroups("group2");

    ng.run();

    assertOutput("""
        # Same Suite Sample
        ## Test Groups: group1
        | Pass :white_check_mark: | Fail :x: | Skipped :heavy_minus_sign: |
        | ---- | ---- | ------- |
        |0|1|0|
                
        ## Failure List
        | Package | Test Class | Test Name |
        | ------- | ---------- | --------- |
        | io.melrozo.util.testng.reporters.testclasses | GroupedSuite | failing_test_group1 |

        ## Failure Details
        
        ### `io.melrozo.util.testng.reporters.testclasses.GroupedSuite#failing_test_group1`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.GroupedSuite.failing_test_group1(GroupedSuite.java:9)
        ```
        ## Test Groups: group2
        | Pass :white_check_mark: | Fail :x: | Skipped :heavy_minus_sign: |
        | ---- | ---- | ------- |
        |0|1|0|
                
        ## Failure List
        | Package | Test Class | Test Name |
        | ------- | ---------- | --------- |
        | io.melrozo.util.testng.reporters.testclasses | GroupedSuite | failing_test_group2 |

        ## Failure Details
        
        ### `io.melrozo.util.testng.reporters.testclasses.GroupedSuite#failing_test_group2`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.GroupedSuite.failing_test_group2(GroupedSuite.java:14)
        ```
        """);
  }

  @Test
  public void multiple_groups_exclude() throws Exception {
    setupReporter("Same Suite Sample", 10);
    ng.setTestClasses(new Class[]{GroupedSuite.class});
    ng.setGroups("group1");
    ng.setExcludedGroups("group2");

    ng.run();

    assertOutput("""
        # Same Suite Sample
        ## Test Groups: group1, excluded: group2
        | Pass :white_check_mark: | Fail :x: | Skipped :heavy_minus_sign: |
        | ---- | ---- | ------- |
        |0|1|0|
                
        ## Failure List
        | Package | Test Class | Test Name |
        | ------- | ---------- | --------- |
        | io.melrozo.util.testng.reporters.testclasses | GroupedSuite | failing_test_group1 |

        ## Failure Details
        
        ### `io.melrozo.util.testng.reporters.testclasses.GroupedSuite#failing_test_group1`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.GroupedSuite.failing_test_group1(GroupedSuite.java:9)
        ```
        """);
  }

  @Test
  void tests_same_suite() throws IOException {
    setupReporter("Same Suite Sample", 10);
    ng.setTestClasses(new Class[]{Suite1.class});

    ng.run();

    assertOutput("""
        # Same Suite Sample
        | Pass :white_check_mark: | Fail :x: | Skipped :heavy_minus_sign: |
        | ---- | ---- | ------- |
        |2|4|1|
                
        ## Failure List
        | Package | Test Class | Test Name |
        | ------- | ---------- | --------- |
        | io.melrozo.util.testng.reporters.testclasses | Suite1 | a_failing_parameterized_test[bar] |
        |  | Suite1 | a_failing_parameterized_test[foo] |
        |  | Suite1 | failing_test |
        |  | Suite1$Nested | failing_nested_test |

        ## Failure Details
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite1#a_failing_parameterized_test[bar]`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.Suite1.a_failing_parameterized_test(Suite1.java:46)
        ```
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite1#a_failing_parameterized_test[foo]`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.Suite1.a_failing_parameterized_test(Suite1.java:46)
        ```
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite1#failing_test`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.Suite1.failing_test(Suite1.java:60)
        ```
        
        ### `io.melrozo.util.testng.reporters.testclasses.Suite1$Nested#failing_nested_test`
        
        ```
        java.lang.AssertionError: expected [true] but found [false]
        	at io.melrozo.util.testng.reporters.testclasses.Suite1$Nested.failing_nested_test(Suite1.java:40)
        ```
        """);
  }

  @BeforeMethod
  void setupAndCleanup() throws IOException {
    TestListenerAdapter tla = new TestListenerAdapter();
    ng = new TestNG();
    ng.addListener(tla);
    outputPath = Paths.get(ng.getOutputDirectory(), outputFileName.getName());
    Files.deleteIfExists(outputPath);
  }

  @AfterMethod
  void publishToGha() throws IOException {
    String githubStepSummaryFileName = System.getenv("GITHUB_STEP_SUMMARY");
    File ourOutputFile = outputPath.toFile();
    if (ourOutputFile.exists() && githubStepSummaryFileName != null) {
      Path githubSummaryFilePath = new File(githubStepSummaryFileName).toPath();
      String ourOutput = Files.readString(outputPath);
      String newContents = Files.readString(githubSummaryFilePath) + ourOutput;
      Files.writeString(githubSummaryFilePath, newContents);
    }
  }

  void setupReporter(String reportName, int failureLimit) {
    ng.addListener(new JavaTestNGMarkdownReporter(outputFileName, reportName, failureLimit));
  }
}
