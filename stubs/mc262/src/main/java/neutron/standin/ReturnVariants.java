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
 * A member of one release alone, which would turn another release's probe for it (the crosshair
 * hook's blitSprite), is written NAME__onlyRELEASE (blitSprite__only264): run with that release and
 * an output folder (by stubs/mc264), it renames those and writes the classes it changed there, to
 * go before the 26.2 classes; elsewhere the member keeps its written name.
 */
package neutron.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import neutron.shaded.asm.ClassReader;
import neutron.shaded.asm.ClassVisitor;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.MethodVisitor;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.commons.ClassRemapper;
import neutron.shaded.asm.commons.Remapper;

/** Renames the release variants of methods in the classes under the folder given. */
public final class ReturnVariants {
    private ReturnVariants() {
    }

    public static void main(String[] args) throws IOException {
        Pattern variants = Pattern.compile(args.length > 1 ? "(.+)__only" + args[1] : "(.+)__\\d+");
        Path from = Path.of(args[0]), to = Path.of(args[args.length - 1]);
        List<Path> classes;
        try (Stream<Path> files = Files.walk(from)) {
            classes = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            boolean[] renamed = {false};
            ClassWriter writer = new ClassWriter(0);
            ClassRemapper remapper = new ClassRemapper(writer, new Remapper() {
                @Override
                public String mapMethodName(String owner, String name, String descriptor) {
                    Matcher variant = variants.matcher(name);
                    if (!variant.matches()) return name;
                    renamed[0] = true;
                    return variant.group(1);
                }
            });
            new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9, remapper) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                        String[] exceptions) {
                    boolean variant = variants.matcher(name).matches();
                    return super.visitMethod(variant ? access | Opcodes.ACC_SYNTHETIC : access, name, descriptor,
                            signature, exceptions);
                }
            }, 0);
            if (!renamed[0]) continue;
            Path out = to.resolve(from.relativize(file));
            Files.createDirectories(out.getParent());
            Files.write(out, writer.toByteArray());
        }
    }
}
