/*
 * A build step of the stand-in, not a game class. The JVM lets a class hold two methods that differ
 * in their return type alone, and the game's classes do so across releases (26.1's
 * PlayerTeam#getColor returns a ChatFormatting where 26.2's returns an Optional), but Java source
 * can't declare both. A stand-in method written NAME__RELEASE (getColor__261) is renamed NAME in the
 * compiled classes, where it is declared and wherever it is called, so each release's member sits
 * beside the others under the game's name. The renamed declaration is marked synthetic, so Java
 * source compiled against the stand-in (its tests) sees the member written without a release and
 * meets no ambiguity; the JVM, reflection and method handles find both. The build runs it on the
 * classes folder after compiling (exec-maven-plugin, process-classes).
 * A variant with the descriptor of the method NAME itself is a body variant
 * (SubmitNodeCollection#submitNameTag__263): it keeps its name here, and run with a release (263)
 * on another module's classes folder, the step writes there each stand-in class (read from its own
 * jar) that holds one, with the latest body variant at or before that release in place of NAME.
 * A member of one release alone, which would turn another release's probe for it (the crosshair
 * hook's blitSprite), is written NAME__onlyRELEASE (blitSprite__only264): it keeps its name here,
 * and the run with that release renames it NAME, where declared and where called, in the classes it
 * writes.
 */
package neutron.standin;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import neutron.shaded.asm.ClassReader;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.commons.ClassRemapper;
import neutron.shaded.asm.commons.Remapper;
import neutron.shaded.asm.tree.ClassNode;
import neutron.shaded.asm.tree.MethodNode;

/** Renames the release variants of methods in the classes under the folder given. */
public final class ReturnVariants {
    private static final Pattern VARIANT = Pattern.compile("(.+)__(\\d+)");
    private static final Pattern ONLY = Pattern.compile("(.+)__only(\\d+)");

    private ReturnVariants() {
    }

    public static void main(String[] args) throws IOException, URISyntaxException {
        Path out = Path.of(args[0]);
        int release = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        Path root = release == 0 ? out
                : Path.of(ReturnVariants.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        if (!Files.isDirectory(root)) root = FileSystems.newFileSystem(root).getPath("/");
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, 0);
            Set<String> declared = node.methods.stream().map(m -> m.name + m.desc).collect(Collectors.toSet());
            Map<String, MethodNode> bodies = new HashMap<>();
            for (MethodNode method : node.methods) {
                Matcher variant = VARIANT.matcher(method.name);
                if (!variant.matches()) continue;
                String base = variant.group(1) + method.desc;
                if (!declared.contains(base)) method.access |= Opcodes.ACC_SYNTHETIC;
                else if (Integer.parseInt(variant.group(2)) <= release) {
                    bodies.merge(base, method, (a, b) -> a.name.compareTo(b.name) > 0 ? a : b);
                }
            }
            if (!bodies.isEmpty()) {
                node.methods.removeIf(method -> bodies.containsKey(method.name + method.desc));
                bodies.values().forEach(method -> method.name = method.name.replaceFirst("__\\d+$", ""));
            }
            for (MethodNode method : node.methods) {
                Matcher only = ONLY.matcher(method.name);
                if (only.matches() && Integer.parseInt(only.group(2)) == release) method.access |= Opcodes.ACC_SYNTHETIC;
            }
            boolean[] renamed = {!bodies.isEmpty()};
            ClassWriter writer = new ClassWriter(0);
            node.accept(new ClassRemapper(writer, new Remapper() {
                @Override
                public String mapMethodName(String owner, String name, String descriptor) {
                    Matcher only = ONLY.matcher(name);
                    if (only.matches() && Integer.parseInt(only.group(2)) == release) {
                        renamed[0] = true;
                        return only.group(1);
                    }
                    Matcher variant = VARIANT.matcher(name);
                    if (!variant.matches() || owner.equals(node.name) && declared.contains(variant.group(1) + descriptor)) {
                        return name;
                    }
                    renamed[0] = true;
                    return variant.group(1);
                }
            }));
            if (!renamed[0]) continue;
            Path target = release == 0 ? file : out.resolve(root.relativize(file).toString());
            Files.createDirectories(target.getParent());
            Files.write(target, writer.toByteArray());
        }
    }
}
