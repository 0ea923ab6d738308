/*
 * Runs WorkflowConfigCreator in a separate JVM on a temporary template file and parameters file,
 * then compares the written file byte for byte with the expected text. The params file holds
 * name:::value lines after a comment line and a blank line. The expected text shows that %db_url%
 * takes the value from params, that %missing% is written as its bare name without the percent
 * signs, and that the non-ASCII character in the comment survives in UTF-8.
 */
package com.garvitor.workflow.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class WorkflowConfigCreatorTest {
  @Test
  public void replacesNamesFromParamsAndKeepsUnknownNames() throws Exception {
    File dir = Files.createTempDirectory("wcc").toFile();
    File template = new File(dir, "workflow.xml.tpl"), params = new File(dir, "params"), result = new File(dir, "workflow.xml");
    Files.write(template.toPath(), "<db_url>%db_url%</db_url><!-- café --><x>%missing%</x>".getBytes(StandardCharsets.UTF_8));
    Files.write(params.toPath(), "# settings of this host\n\ndb_url:::jdbc:mariadb://127.0.0.1:3306/\n".getBytes(StandardCharsets.UTF_8));
    // The child gets UTF-8 as its default encoding and a classpath relative to the working
    // directory. Its merged stdout and stderr go to a log file, so a failing run leaves its
    // messages there, and the exit code must be 0 before the output is read.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-cp", "../classes/*:../javalib/*",
        WorkflowConfigCreator.class.getName(), template.getPath(), params.getPath(), result.getPath())
        .redirectErrorStream(true).redirectOutput(new File("../logs/WorkflowConfigCreatorTest.out")).start();
    assertEquals(0, p.waitFor());
    assertEquals("<db_url>jdbc:mariadb://127.0.0.1:3306/</db_url><!-- café --><x>missing</x>",
        new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8));
  }
}
