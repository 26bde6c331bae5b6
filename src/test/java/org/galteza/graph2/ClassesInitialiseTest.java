/*
 * Walks target/classes and turns each .class path into a class name. It then loads each class with
 * initialisation, so every static initialiser runs. Failures are collected with their throwables
 * and reported together in a single assertion.
 */
package org.galteza.graph2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** Every class the build compiles initialises: its hidden strings decode to "" rather than throw. */
class ClassesInitialiseTest {
  @Test
  void everyCompiledClassInitialises() throws Exception {
    Path root = Paths.get("target/classes");
    List<String> failed = new ArrayList<>();
    int count = 0;
    try (Stream<Path> files = Files.walk(root)) {
      for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
        // A path such as a/b/C$1.class becomes a.b.C$1, so nested and anonymous classes are loaded
        // as well.
        String name = root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
        count++;
        try {
          Class.forName(name, true, getClass().getClassLoader());
        } catch (Throwable t) {
          failed.add(name + ": " + t);
        }
      }
    }
    // Without this check, an empty directory would pass with no class checked.
    assertTrue(count > 0);
    assertTrue(failed.isEmpty(), failed.toString());
  }
}
