/*
 * Turns one hook spec into a concrete edit: the target method's name and descriptor, an
 * instruction-matching anchor, and at most a few site-specific helpers. The flow starts with
 * construction from a NameResolver. match(ClassNode) then picks the method and collects insertion
 * sites, throwing IllegalArgumentException when the method's shape or the site count is
 * unexpected. Edit.apply(session) then inserts code. The generic callback pushes the session, the
 * spec id and an Object array of captured values, then calls ModernEventBridgeV1.observe.
 * removePriorCalls finds that leading pair of constants to strip an earlier insertion.
 * retainCapturedLocals and hand-built FrameNodes keep stack map frames valid around the loads and
 * branches that are added.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.commons.InstructionAdapter;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.ClassNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.FrameNode;
import neutron.shaded.asm.tree.IincInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.IntInsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.TypeInsnNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

/** Maps one hook spec to its target method and the bytecode edit applied there. */
record HookPatch(
        HookSpec spec,
        String name,
        String descriptor,
        Predicate<AbstractInsnNode> anchor,
        ModernZoomPatch zoom,
        ReticlePatch reticle,
        InventoryPatch inventory,
        SelectionPatch selection,
        ActionBarPatch actionBar,
        TitlesPatch titles,
        BossRowsPatch bossRows,
        ChatDrawPatch chatDraw,
        String component) {

    /**
     * Leaves the anchor, every helper and component null, so match, callback and apply can only
     * take branches chosen by the site value itself, not by a helper being present.
     */
    HookPatch(HookSpec spec, String name, String descriptor) {
        this(spec, name, descriptor, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Derives every component from the spec's site through the resolver. A helper slot is filled
     * only for its own sites, or by a resolve method, and the later dispatch in match, callback,
     * apply and removePriorCalls tests which helper is non-null. The bossRows slot also accepts a
     * ForgeBossRowPatch for the two Forge boss-row sites, so that type is assignable to
     * BossRowsPatch. component is set only for the "nametag-color" and "nametag-score" ids and is
     * later passed to NametagHooks.emit.
     */
    HookPatch(HookSpec spec, NameResolver names) {
        // SOUND_SPLIT_GAIN targets the literal name "playWithoutEvent" instead of the resolved
        // member name, while its descriptor still comes from the resolver.
        this(
                spec,
                spec.site() == HookSpec.Site.SOUND_SPLIT_GAIN
                        ? "playWithoutEvent"
                        : names.memberName(spec.methodSymbol()),
                names.descriptor(spec.methodSymbol()),
                anchor(spec, names),
                ModernZoomPatch.resolve(spec.site(), names),
                spec.site() == HookSpec.Site.RETICLE ? new ReticlePatch(spec.methodSymbol(), names) : null,
                InventoryPatch.resolve(spec, names),
                spec.site() == HookSpec.Site.SELECTION ? new SelectionPatch(spec.methodSymbol(), names) : null,
                ActionBarPatch.resolve(spec, names),
                spec.site() == HookSpec.Site.TITLES ? new TitlesPatch(spec, names) : null,
                spec.site() == HookSpec.Site.FORGE_BOSS_ROW || spec.site() == HookSpec.Site.FORGE_NULL_BOSS_ROW
                        ? new ForgeBossRowPatch(spec.methodSymbol(), names, spec.site() == HookSpec.Site.FORGE_NULL_BOSS_ROW)
                        : spec.site() == HookSpec.Site.BOSS_ROWS ? new BossRowsPatch(spec.methodSymbol(), names) : null,
                ChatDrawPatch.resolve(spec, names),
                spec.id().equals("nametag-color") || spec.id().equals("nametag-score")
                        ? names.className("net/minecraft/network/chat/Component")
                        : null);
    }

    /**
     * Returns the predicate that recognises the instruction a site is keyed on. It returns null
     * for sites that match locates another way: method entry, return opcodes, constants, or
     * helper-supplied sites. Symbols are resolved once here, so the returned lambdas compare plain
     * strings.
     */
    private static Predicate<AbstractInsnNode> anchor(HookSpec spec, NameResolver names) {
        if (spec.site() == HookSpec.Site.ITEM_USE) {
            return ItemUsePatch.anchor(spec, names);
        }
        return switch (spec.site()) {
            // All five item-render sites share one anchor; match decides per site whether to
            // insert before the anchor or after it.
            case ITEM_COUNT, ITEM_DROP, ITEM_MODEL, ITEM_MAP, ITEM_OFFSET -> ItemRenderPatch.anchor(spec, names);
            default -> {
                // Both look sites key on the view-rotation getter call, the yaw or pitch variant
                // chosen by site.
                if (spec.site() == HookSpec.Site.LOOK_YAW || spec.site() == HookSpec.Site.LOOK_PITCH) {
                    var call = new ModernZoomPatch.Call(names, "net/minecraft/world/entity/Entity#"
                            + (spec.site() == HookSpec.Site.LOOK_YAW ? "getViewYRot(F)F" : "getViewXRot(F)F"));
                    yield call::matches;
                }
                if (spec.site() == HookSpec.Site.NAMETAG) yield NametagHooks.anchor(spec, names);
                // Matches the profiler pop() interface call whose previous real instruction is an
                // ALOAD, which in turn follows the post-processing call. The chain is post call,
                // load, pop(), with labels, line numbers and frames in between ignored by
                // precedingInstruction.
                if (worldFrameAfterPost(spec.site())) {
                    // The PEARL variant keys on GameRenderer.applyPostEffects; the other
                    // world-frame variant keys on PostChain.process with its two-argument
                    // descriptor.
                    String site = spec.site() == HookSpec.Site.WORLD_FRAME_PEARL
                            ? "net/minecraft/client/renderer/GameRenderer#applyPostEffects()V"
                            : "net/minecraft/client/renderer/PostChain#process(Lcom/mojang/blaze3d/pipeline/RenderTarget;Lcom/mojang/blaze3d/resource/GraphicsResourceAllocator;)V";
                    var process = new ModernZoomPatch.Call(names, site);
                    var pop = new ModernZoomPatch.Call(
                            names, "net/minecraft/util/profiling/ProfilerFiller#pop()V");
                    yield node -> node instanceof MethodInsnNode call
                            && call.getOpcode() == Opcodes.INVOKEINTERFACE
                            && pop.owner().equals(call.owner)
                            && pop.name().equals(call.name)
                            && pop.desc().equals(call.desc)
                            && precedingInstruction(call) instanceof VarInsnNode load
                            && load.getOpcode() == Opcodes.ALOAD
                            && process.matches(precedingInstruction(load));
                }
                if (spec.site() == HookSpec.Site.LOCATOR_PRESENT) {
                    var call = new ModernZoomPatch.Call(names,
                            "net/minecraft/client/waypoints/ClientWaypointManager#hasWaypoints()Z");
                    yield call::matches;
                }
                if (spec.site() == HookSpec.Site.ARMOR_COLOR) yield LegacyArmorTint.colorRead(names);
                // Matches a static Mth.lerp(FFF)F whose immediately preceding real instruction is
                // a GETFIELD of Camera.eyeHeight, so the eye height is the last operand pushed.
                // The descriptors "(FFF)F" and "F" are compared literally because primitive
                // descriptors contain no mapped names.
                if (spec.site() == HookSpec.Site.CAMERA_EYE) {
                    String eye = "net/minecraft/client/Camera#eyeHeight";
                    String owner = names.owner(eye);
                    String field = names.memberName(eye);
                    String lerp = "net/minecraft/util/Mth#lerp(FFF)F";
                    String math = names.owner(lerp);
                    String name = names.memberName(lerp);
                    yield node -> node instanceof MethodInsnNode m
                            && m.getOpcode() == Opcodes.INVOKESTATIC
                            && m.owner.equals(math) && m.name.equals(name) && m.desc.equals("(FFF)F")
                            && precedingInstruction(m) instanceof FieldInsnNode f
                            && f.getOpcode() == Opcodes.GETFIELD
                            && f.owner.equals(owner) && f.name.equals(field) && f.desc.equals("F");
                }
                if (spec.site() == HookSpec.Site.HAND_DRAW) {
                    // The exact draw call depends on the hooked method, so LegacyHandPoses derives
                    // the symbol from the spec's method symbol.
                    var call = new ModernZoomPatch.Call(names, LegacyHandPoses.drawSymbol(spec.methodSymbol()));
                    yield insn -> call.matches(insn);
                }
                if (spec.site() == HookSpec.Site.FLIGHT_SPEED) {
                    var call = new ModernZoomPatch.Call(names,
                            "net/minecraft/world/entity/player/Abilities#getFlyingSpeed()F");
                    yield insn -> call.matches(insn);
                }
                if (SoundPlayback.handles(spec.site())) {
                    var call = new ModernZoomPatch.Call(names,
                            "net/minecraft/client/sounds/SoundEngine#calculateVolume(FLnet/minecraft/sounds/SoundSource;)F");
                    yield insn -> call.matches(insn);
                }
                if (spec.site() == HookSpec.Site.SUBTITLE_OPTION) {
                    yield ModernSubtitles.optionRead(names);
                }
                if (spec.site() == HookSpec.Site.LOCAL_MELEE) {
                    var attack = new ModernZoomPatch.Call(names,
                            "net/minecraft/world/entity/player/Player#attack(Lnet/minecraft/world/entity/Entity;)V");
                    yield attack::matches;
                }
                if (spec.site() == HookSpec.Site.MOVEMENT_KEY) yield ToggleSprint.keyRead(spec, names);
                if (spec.site() == HookSpec.Site.DAMAGE_STRENGTH) yield DamageTilt.strengthRead(spec, names);
                // Matches bindWrite(true) on the target just returned by getMainRenderTarget:
                // write call, preceded by ICONST_1 as the boolean argument, preceded by the getter
                // call.
                if (spec.site() == HookSpec.Site.WORLD_FRAME_REBIND) {
                    var main = new ModernZoomPatch.Call(names,
                            "net/minecraft/client/Minecraft#getMainRenderTarget()Lcom/mojang/blaze3d/pipeline/RenderTarget;");
                    var write = new ModernZoomPatch.Call(names,
                            "com/mojang/blaze3d/pipeline/RenderTarget#bindWrite(Z)V");
                    yield insn -> write.matches(insn)
                            && precedingInstruction(insn) instanceof InsnNode flag
                            && flag.getOpcode() == Opcodes.ICONST_1
                            && main.matches(precedingInstruction(flag));
                }
                // No anchor applies; match must locate these sites without calling anchor.test.
                yield null;
            }
        };
    }

    /**
     * The two world-frame variants share the pop()-after-post anchor and the insert-after-anchor
     * rule in match.
     */
    private static boolean worldFrameAfterPost(HookSpec.Site site) {
        return site == HookSpec.Site.WORLD_FRAME_12111 || site == HookSpec.Site.WORLD_FRAME_PEARL;
    }

    /**
     * Pseudo nodes such as labels, line numbers and frames report opcode -1, so the loop skips
     * them to reach the previous real instruction. It returns null when the list start is reached
     * first.
     */
    static AbstractInsnNode precedingInstruction(AbstractInsnNode node) {
        var previous = node.getPrevious();
        while (previous != null && previous.getOpcode() < 0) previous = previous.getPrevious();
        return previous;
    }

    /**
     * Forward counterpart of precedingInstruction: the next node with a real opcode, or null at
     * the end of the list.
     */
    static AbstractInsnNode nextInstruction(AbstractInsnNode node) {
        var next = node.getNext();
        while (next != null && next.getOpcode() < 0) next = next.getNext();
        return next;
    }

    /** Sites found in one method, applied once the session is known. */
    record Edit(MethodNode method, List<AbstractInsnNode> sites, HookPatch patch, String owner) {
        /**
         * Dispatches to the inserter for this patch. The checks overlap, so their order decides
         * the winner: chatDraw is tested first, and the generic loop at the end runs only when no
         * earlier branch returned. Several branches use only sites.get(0); match has already
         * required the site count to equal expectedSites.
         */
        void apply(String session) {
            if (patch.chatDraw != null) {
                for (var site : sites) patch.chatDraw.apply(method, site, session, patch.spec.id());
                return;
            }
            // CHAT_MOUSE ignores the collected sites and rewrites from the method and owner alone.
            if (patch.spec.site() == HookSpec.Site.CHAT_MOUSE) {
                ChatMouseGate.apply(method, owner, session);
                return;
            }
            if (patch.spec.site() == HookSpec.Site.FORGE_DEBUG_ROWS) {
                ForgeDebugRowsPatch.apply(method, sites.get(0), session, patch.spec.id());
                return;
            }
            if (patch.spec.site() == HookSpec.Site.DEBUG_ROWS) {
                // Debug rows get one gated callback before the first site. It returns early when
                // the observer leaves null in the array, as debugRowsCallback describes.
                method.instructions.insertBefore(sites.get(0), patch.debugRowsCallback(method, session, owner));
                return;
            }
            if (CameraLookPatch.handles(patch.spec.site())) {
                CameraLookPatch.apply(this, session);
                return;
            }
            if (patch.spec.site() == HookSpec.Site.FORGE_BOSS_DISPATCH) {
                ForgeBossDispatch.apply(method, sites.get(0), session);
                return;
            }
            if (patch.spec.site() == HookSpec.Site.MENU_PAINT) {
                MenuPaintPatch.apply(method, owner, session, patch.spec, sites);
                return;
            }
            // The generic callback built here loads captured parameters, so frames are widened
            // first. The callback is then handed to BowPosePatch, which places it itself.
            if (patch.spec.site() == HookSpec.Site.BOW_POSE) {
                patch.retainCapturedLocals(method);
                BowPosePatch.apply(method, sites.get(0), patch.callback(method, session), session);
                return;
            }
            if (patch.spec.site() == HookSpec.Site.REPLAY_ENTITY_ITERATION) {
                ReplayEntityIteration.apply(
                        method, owner, session, patch.spec.id(), sites.get(0), patch.callback(method, session));
                return;
            }
            // Overlay-entry and blocked-host sites share one inserter; the spec tells it which
            // case applies.
            if (patch.spec.site() == HookSpec.Site.OVERLAY_ENTRY
                    || patch.spec.site() == HookSpec.Site.BLOCKED_HOST) {
                OverlayEntryPatch.apply(method, owner, session, patch.spec);
                return;
            }
            if (patch.spec.site() == HookSpec.Site.SYSTEM_CHAT
                    || patch.spec.site() == HookSpec.Site.SYSTEM_CHAT_SPLIT) {
                // The first flag is always true. The second separates plain SYSTEM_CHAT from the
                // split variant.
                SidebarPatch.apply(method, owner, session,
                        true, patch.spec.site() == HookSpec.Site.SYSTEM_CHAT);
                return;
            }
            if (patch.spec.site() == HookSpec.Site.SIDEBAR) {
                SidebarPatch.apply(method, owner, session);
                return;
            }
            if (patch.spec.site() == HookSpec.Site.ITEM_USE) {
                ItemUsePatch.apply(method, sites.get(0), session);
                return;
            }
            // Helper-backed patches are tried in a fixed order. The first non-null helper takes
            // the edit, so a patch carrying two helpers only gets the earlier one.
            if (patch.bossRows != null) {
                patch.bossRows.apply(method, sites.get(0), session);
                return;
            }
            if (patch.titles != null) {
                patch.titles.apply(method, session, owner);
                return;
            }
            if (patch.actionBar != null) {
                patch.actionBar.apply(method, sites.get(0), session);
                return;
            }
            if (patch.selection != null) {
                patch.selection.apply(method, sites.get(0), session, owner);
                return;
            }
            if (patch.reticle != null) {
                patch.reticle.apply(method, sites, session);
                return;
            }
            if (patch.spec.site() == HookSpec.Site.THEMED_SCREEN_ENTRY
                    || patch.spec.site() == HookSpec.Site.SHIELD_ENTRY
                    || patch.spec.site() == HookSpec.Site.KEY_GATE) {
                // Places the gate at method entry, which match guarantees by adding the first
                // instruction as the only site.
                method.instructions.insertBefore(sites.get(0), patch.shieldGate(method, owner, session));
                return;
            }
            // A callback placed after a frame that marks a captured parameter as TOP would load a
            // local the verifier treats as unusable, so such frame entries are rewritten first.
            // ENTRY and initial sound-gain sites skip this step.
            if (patch.spec.site() != HookSpec.Site.ENTRY
                    && !SoundPlayback.initial(patch.spec.site())) {
                patch.retainCapturedLocals(method);
            }
            // A fresh InsnList is built for every site, because an ASM instruction node can belong
            // to only one list at a time.
            for (var site : sites) {
                method.instructions.insertBefore(site, patch.callback(method, session));
            }
        }
    }

    /**
     * Recognises a copy of the target made by a wrapping transformer. It must be private and
     * non-static, have the same descriptor, and be named target name plus "$mixinextras$wrapped$"
     * plus one or more digits. For name "render", "render$mixinextras$wrapped$0" matches, but
     * "render$mixinextras$wrapped$" and "render$mixinextras$wrapped$a" do not. The length check
     * matters because allMatch is true on an empty suffix.
     */
    boolean wrappedBody(MethodNode method) {
        String prefix = name + "$mixinextras$wrapped$";
        // The mask keeps both bits, so exactly ACC_PRIVATE must be set and ACC_STATIC must be
        // clear.
        return (method.access & (Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC)) == Opcodes.ACC_PRIVATE
                && method.desc.equals(descriptor)
                && method.name.startsWith(prefix)
                && method.name.length() > prefix.length()
                && method.name.substring(prefix.length()).chars().allMatch(c -> c >= '0' && c <= '9');
    }

    /**
     * Sites whose body may live in a wrapped copy: subtitle option reads and reticle patches.
     */
    private boolean wrappedHud() {
        return spec.site() == HookSpec.Site.SUBTITLE_OPTION
                || reticle != null;
    }

    /**
     * && binds tighter than ||, giving four alternatives. The first is the same name with the same
     * descriptor, or one the selection helper accepts as a Forge camera variant. The others are an
     * ITEM_USE bridge method, a wrapped HUD body, or a screenshot loader writer whose name appears
     * in the method symbol between '#' and '('.
     */
    boolean targets(MethodNode method) {
        return method.name.equals(name)
                && (method.desc.equals(descriptor)
                || selection != null && selection.forgeCameraDescriptor(method.desc, descriptor))
                || spec.site() == HookSpec.Site.ITEM_USE
                && ItemUsePatch.bridgeMethod(method, descriptor)
                || wrappedHud() && wrappedBody(method)
                || spec.site() == HookSpec.Site.SCREENSHOT_SUCCESS
                && spec.methodSymbol().contains("#" + method.name + "(")
                && ScreenshotDirectory.isLoaderWriter(method);
    }

    /**
     * Picks the method to patch in owner, validates its shape and capture indexes, and collects
     * sites by a per-site rule. It returns an Edit only when the count equals
     * spec.expectedSites().
     */
    Edit match(ClassNode owner) {
        // ITEM_USE selects both its method and sites in ItemUsePatch.
        if (spec.site() == HookSpec.Site.ITEM_USE) return ItemUsePatch.match(owner, this);
        // The first method accepted by targets wins. For wrapped HUD sites it must also carry the
        // exact name, so the outer method is chosen before any wrapped body is considered.
        var method = owner.methods.stream()
                .filter(candidate -> targets(candidate) && (!wrappedHud() || candidate.name.equals(name)))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("missing " + name + descriptor));
        // When the outer method lacks the anchor because its body was moved into a wrapped copy,
        // the single wrapped body that has it is used instead. No such copy keeps the outer
        // method; two or more are rejected as ambiguous.
        if (wrappedHud() && !hasAnchor(method)) {
            var originals = owner.methods.stream()
                    .filter(candidate -> wrappedBody(candidate) && hasAnchor(candidate))
                    .toList();
            if (originals.size() == 1) method = originals.get(0);
            else if (!originals.isEmpty()) throw new IllegalArgumentException("ambiguous wrapped HUD method");
        }
        // Constructors and static initialisers (names beginning with '<') are rejected, as are
        // bodies with no instructions such as abstract or native methods.
        if (method.name.startsWith("<") || method.instructions.size() == 0) {
            throw new IllegalArgumentException("expected ordinary method body");
        }
        boolean isStatic = (method.access & Opcodes.ACC_STATIC) != 0;
        var args = Type.getArgumentTypes(descriptor);
        // Each capture must be an argument index or -1, meaning slot 0 of an instance method. For
        // descriptor (IJ)V, captures 0, 1 and -1 pass on an instance method, while 2 fails and -1
        // fails on a static one.
        for (int capture : spec.inputs()) {
            if (capture >= args.length || capture == -1 && isStatic) {
                throw new IllegalArgumentException("invalid argument capture " + capture);
            }
        }
        // Only the first matching branch collects sites, so where a site value and a helper test
        // both apply, the earlier branch decides.
        var sites = new ArrayList<AbstractInsnNode>();
        if (spec.site() == HookSpec.Site.REPLAY_ENTITY_ITERATION) {
            sites.addAll(ReplayEntityIteration.sites(method, owner.name));
        } else if (CameraLookPatch.handles(spec.site())) {
            sites.addAll(CameraLookPatch.sites(method, spec.site(), anchor));
        } else if (spec.site() == HookSpec.Site.FORGE_BOSS_DISPATCH) {
            sites.addAll(ForgeBossDispatch.sites(method));
        } else if (bossRows != null) {
            sites.addAll(bossRows.sites(method));
        } else if (titles != null) {
            sites.addAll(titles.sites(method));
        } else if (actionBar != null) {
            sites.addAll(actionBar.sites(method));
        } else if (selection != null) {
            sites.addAll(selection.sites(method));
        } else if (reticle != null) {
            sites.addAll(reticle.sites(method));
        } else if (spec.site() == HookSpec.Site.ITEM_AMOUNT) {
            // ITEM_AMOUNT instruments every IRETURN, each one a separate site.
            for (var node : method.instructions) if (node.getOpcode() == Opcodes.IRETURN) sites.add(node);
        } else if (spec.site() == HookSpec.Site.ITEM_COUNT
                || spec.site() == HookSpec.Site.ITEM_DROP
                || spec.site() == HookSpec.Site.ITEM_MAP
                || spec.site() == HookSpec.Site.ITEM_OFFSET) {
            // For these item sites the site is the node after the anchor, so inserted code runs
            // right after the anchored instruction completes.
            for (var node : method.instructions) if (anchor.test(node)) sites.add(node.getNext());
        } else if (spec.site() == HookSpec.Site.ITEM_MODEL) {
            // ITEM_MODEL inserts before the anchored instruction itself.
            for (var node : method.instructions) if (anchor.test(node)) sites.add(node);
        } else if (chatDraw != null) {
            sites.addAll(chatDraw.sites(method));
        } else if (spec.site() == HookSpec.Site.CHAT_SLIDE) {
            for (var node : method.instructions) {
                // Matches an int push of 40, then ISUB, then I2F, i.e. some value minus 40
                // converted to float. The site follows the I2F, where the float result is on the
                // stack.
                if (node.getOpcode() == Opcodes.I2F
                        && precedingInstruction(node).getOpcode() == Opcodes.ISUB
                        && precedingInstruction(precedingInstruction(node)) instanceof IntInsnNode margin
                        && margin.operand == 40) {
                    sites.add(node.getNext());
                }
            }
        } else if (spec.site() == HookSpec.Site.CHAT_LIMIT) {
            for (var node : method.instructions) {
                // Matches List.size() (interface owner compared literally), then an int push of
                // 100, then IF_ICMPLE. That is a size-versus-100 comparison that falls through
                // when the size exceeds 100. The site follows the push, while both operands are on
                // the stack.
                if (node instanceof IntInsnNode value && value.operand == 100
                        && precedingInstruction(node) instanceof MethodInsnNode size
                        && size.owner.equals("java/util/List")
                        && size.name.equals("size")
                        && size.desc.equals("()I")
                        && nextInstruction(node) instanceof JumpInsnNode jump
                        && jump.getOpcode() == Opcodes.IF_ICMPLE) {
                    sites.add(node.getNext());
                }
            }
        } else if (spec.site() == HookSpec.Site.NAMETAG) {
            for (var node : method.instructions) {
                if (anchor.test(node)) sites.add(node.getNext());
            }
        } else if (worldFrameAfterPost(spec.site())) {
            for (var node : method.instructions) {
                if (anchor.test(node)) sites.add(node.getNext());
            }
        } else if (spec.site() == HookSpec.Site.SCREENSHOT_SUCCESS) {
            for (var insn : method.instructions)
                if (ScreenshotDirectory.isSuccessMessage(method, insn)) sites.add(insn);
        } else if (spec.site() == HookSpec.Site.SCREENSHOT_DIRECTORY) {
            for (var insn : method.instructions)
                if (ScreenshotDirectory.isDirectoryStore(insn)) sites.add(insn);
        } else if (spec.site() == HookSpec.Site.LOCAL_MELEE) {
            // Attack capture reads slots 1 and 2 of the instance method, so neither may be stored
            // to or incremented anywhere in the body.
            if (isStatic) throw new IllegalArgumentException("expected instance attack method");
            requireUnchanged(method, 1, 2);
            for (var insn : method.instructions) if (anchor.test(insn)) sites.add(insn.getNext());
        } else if (spec.site() == HookSpec.Site.WORLD_FRAME_REBIND) {
            for (var insn : method.instructions) if (anchor.test(insn)) sites.add(insn.getNext());
        } else if (spec.site() == HookSpec.Site.BOW_POSE) {
            sites.addAll(BowPosePatch.sites(method));
        } else if (spec.site() == HookSpec.Site.CAMERA_EYE || spec.site() == HookSpec.Site.ARMOR_COLOR) {
            for (var node : method.instructions) if (anchor.test(node)) sites.add(node.getNext());
        } else if (spec.site() == HookSpec.Site.HAND_DRAW) {
            for (var node : method.instructions) if (anchor.test(node)) sites.add(node);
        } else if (OverlayEntryPatch.constant(spec.site()) != null) {
            for (var insn : method.instructions) {
                if (insn instanceof LdcInsnNode ldc
                        && ldc.cst.equals(OverlayEntryPatch.constant(spec.site()))) {
                    sites.add(insn.getNext());
                }
            }
        } else if (SoundPlayback.handles(spec.site())) {
            // Sound sites require slot 0 never to be reassigned; non-initial sound sites also
            // require slot 1.
            requireUnchanged(method, 0, 1);
            if (SoundPlayback.initial(spec.site())) {
                sites.addAll(SoundPlayback.initialGainSites(method, anchor));
            } else {
                requireUnchanged(method, 1, 1);
                for (var node : method.instructions) if (anchor.test(node)) sites.add(node.getNext());
            }
        } else if (spec.site() == HookSpec.Site.MOVEMENT_KEY || spec.site() == HookSpec.Site.FLIGHT_SPEED
                || spec.site() == HookSpec.Site.LOCATOR_PRESENT || spec.site() == HookSpec.Site.SUBTITLE_OPTION) {
            if (spec.site() == HookSpec.Site.FLIGHT_SPEED) requireUnchanged(method, 0, 1);
            for (var node : method.instructions) if (anchor.test(node)) sites.add(node.getNext());
        } else if (spec.site() == HookSpec.Site.DAMAGE_STRENGTH) {
            for (var insn : method.instructions) {
                // The site is the DMUL itself, and its other operand must satisfy the anchor, so
                // the callback runs while both multiplication operands are on the stack.
                if (insn.getOpcode() == Opcodes.DMUL && anchor.test(precedingInstruction(insn))) sites.add(insn);
            }
        } else if (ZoomPatch26.handles(spec.site())) {
            sites.addAll(ZoomPatch26.sites(method, spec.site()));
        } else if (spec.observer() instanceof ModernMenuStyle.Paint paint) {
            // Menu paint sites are chosen by the observer's Paint, which also sees the owner's
            // internal name.
            for (var node : method.instructions) if (paint.matches(node, owner.name)) sites.add(node);
        } else if (spec.site() == HookSpec.Site.SYSTEM_CHAT
                || spec.site() == HookSpec.Site.SYSTEM_CHAT_SPLIT) {
            // System chat must be an instance method taking an object and a boolean and returning
            // void; its only site is method entry.
            if (isStatic || args.length != 2
                    || args[0].getSort() != Type.OBJECT
                    || !Type.BOOLEAN_TYPE.equals(args[1])
                    || !Type.VOID_TYPE.equals(Type.getReturnType(descriptor))) {
                throw new IllegalArgumentException("expected a system message and a boolean flag");
            }
            sites.add(method.instructions.getFirst());
        } else if (spec.site() == HookSpec.Site.SIDEBAR) {
            if (isStatic || args.length != 2
                    || args[0].getSort() != Type.OBJECT
                    || args[1].getSort() != Type.OBJECT
                    || !Type.VOID_TYPE.equals(Type.getReturnType(descriptor))) {
                throw new IllegalArgumentException("expected sidebar graphics and objective");
            }
            sites.add(method.instructions.getFirst());
        } else if (spec.site() == HookSpec.Site.KEY_GATE) {
            // Precedence makes this read as: static, or a descriptor that is neither exactly
            // (JIIII)V nor long, int, object returning void, or no captures at all. Any of these
            // throws.
            if (isStatic || !descriptor.equals("(JIIII)V")
                    && (args.length != 3
                    || !args[0].equals(Type.LONG_TYPE)
                    || !args[1].equals(Type.INT_TYPE)
                    || args[2].getSort() != Type.OBJECT
                    || !Type.VOID_TYPE.equals(Type.getReturnType(descriptor)))
                    || spec.inputs().isEmpty()) {
                throw new IllegalArgumentException("expected keyboard callback");
            }
            sites.add(method.instructions.getFirst());
        } else if (spec.site() == HookSpec.Site.THEMED_SCREEN_ENTRY
                || spec.site() == HookSpec.Site.SHIELD_ENTRY) {
            // Shield and themed-screen gates end with a plain RETURN, so the method must return
            // void. The first capture must be -1, the receiver.
            if (isStatic
                    || !Type.VOID_TYPE.equals(Type.getReturnType(descriptor))
                    || spec.inputs().isEmpty()
                    || spec.inputs().get(0) != -1) {
                throw new IllegalArgumentException("expected a shield hand draw");
            }
            sites.add(method.instructions.getFirst());
        } else if (spec.site() == HookSpec.Site.FORGE_DEBUG_ROWS) {
            sites.addAll(ForgeDebugRowsPatch.sites(method));
        } else if (spec.site() == HookSpec.Site.ENTRY
                || spec.site() == HookSpec.Site.DEBUG_ROWS
                || spec.site() == HookSpec.Site.OVERLAY_ENTRY
                || spec.site() == HookSpec.Site.BLOCKED_HOST
                || spec.site() == HookSpec.Site.CHAT_MOUSE
                || spec.site() == HookSpec.Site.ARMOR_SOURCE
                || spec.site() == HookSpec.Site.ARMOR_RGB
                || spec.site() == HookSpec.Site.FONT_ARGUMENT) {
            // Entry-style sites all use the first instruction as their single site.
            sites.add(method.instructions.getFirst());
        } else if (spec.site() == HookSpec.Site.LOADER_TOOLTIP_WHEEL) {
            sites.addAll(LoaderTooltipWheelPatch.sites(method));
        } else if (inventory != null) {
            sites.addAll(inventory.sites(method));
        } else if (zoom != null) {
            sites.addAll(zoom.sites(method));
        } else {
            // Generic return sites. Local slots follow argument order with long and double taking
            // two, starting at 1 for instance methods. For instance (IJF), slots are 1, 2–3 and 4.
            // Each captured argument is reloaded at every return, so it must keep its original
            // value throughout.
            int slot = isStatic ? 0 : 1;
            if (spec.inputs().contains(-1)) requireUnchanged(method, 0, 1);
            for (int i = 0; i < args.length; i++) {
                if (spec.inputs().contains(i)) requireUnchanged(method, slot, args[i].getSize());
                slot += args[i].getSize();
            }
            // Type.getOpcode(IRETURN) maps the return type to its return instruction: IRETURN for
            // int-like types, LRETURN, FRETURN, DRETURN, ARETURN for references and RETURN for
            // void. All such instructions become sites.
            int opcode = Type.getReturnType(descriptor).getOpcode(Opcodes.IRETURN);
            for (var insn : method.instructions) {
                if (insn.getOpcode() == opcode) {
                    // LAST_NORMAL_RETURN clears on each hit, so only the last return in list order
                    // remains.
                    if (spec.site() == HookSpec.Site.LAST_NORMAL_RETURN) sites.clear();
                    sites.add(insn);
                }
            }
        }
        // A mismatch throws. For example, expectedSites 1 with two matching returns gives
        // "expected 1 sites, found 2".
        if (sites.size() != spec.expectedSites()) {
            throw new IllegalArgumentException("expected "
                    + spec.expectedSites()
                    + " sites, found "
                    + sites.size());
        }
        return new Edit(method, sites, this, owner.name);
    }

    /**
     * Reticle patches look for their camera check rather than the spec anchor when deciding
     * whether a body holds the hooked code.
     */
    private boolean hasAnchor(MethodNode method) {
        Predicate<AbstractInsnNode> predicate = reticle != null ? reticle::isCameraCheck : anchor;
        for (var instruction : method.instructions) if (predicate.test(instruction)) return true;
        return false;
    }

    /**
     * For every existing frame, declares each captured slot that the frame leaves as TOP, so loads
     * inserted by the callback verify wherever a frame is in force.
     */
    private void retainCapturedLocals(MethodNode method) {
        if (spec.inputs().isEmpty()) return;
        var args = Type.getArgumentTypes(descriptor);
        for (var insn : method.instructions) {
            if (insn instanceof FrameNode frame) {
                int slot = (method.access & Opcodes.ACC_STATIC) == 0 ? 1 : 0;
                // Capture -1 is slot 0, declared as Object.
                if (spec.inputs().contains(-1)) retainLocal(frame.local, 0, Type.getType(Object.class));
                for (int i = 0; i < args.length; i++) {
                    if (spec.inputs().contains(i)) retainLocal(frame.local, slot, args[i]);
                    slot += args[i].getSize();
                }
            }
        }
    }

    /**
     * Frame local entries do not map one-to-one onto slots, because a LONG or DOUBLE entry covers
     * two slots. The loop walks entries, adding widths until it reaches the requested slot, and
     * pads with TOP when the list is short. With locals [owner, LONG, INTEGER] and slot 3, it
     * stops at index 2.
     */
    private static void retainLocal(List<Object> locals, int slot, Type type) {
        int index = 0;
        for (int used = 0; used < slot; index++) {
            if (index == locals.size()) locals.add(Opcodes.TOP);
            var local = locals.get(index);
            used += local.equals(Opcodes.LONG) || local.equals(Opcodes.DOUBLE) ? 2 : 1;
        }
        if (index == locals.size()) locals.add(Opcodes.TOP);
        // Only a TOP entry is replaced; a slot that already has a type is left as the frame states
        // it.
        if (!Opcodes.TOP.equals(locals.get(index))) return;
        // A long or double now covers the following slot too, so the next entry is dropped to keep
        // later entries on their slots.
        if (type.getSize() == 2 && index + 1 < locals.size()) locals.remove(index + 1);
        locals.set(index, switch (type.getSort()) {
            case Type.FLOAT -> Opcodes.FLOAT;
            case Type.LONG -> Opcodes.LONG;
            case Type.DOUBLE -> Opcodes.DOUBLE;
            // References are declared as java/lang/Object, which is enough for the generic
            // callback because it only stores them into an Object array.
            case Type.OBJECT, Type.ARRAY -> "java/lang/Object";
            default -> Opcodes.INTEGER;
        });
    }

    /**
     * Throws when any IINC touches slots [slot, slot + size) or any store overlaps that range.
     * LSTORE and DSTORE write two slots. For slot 1 and size 1, LSTORE 0 writes slots 0–1 and is
     * rejected.
     */
    private static void requireUnchanged(MethodNode method, int slot, int size) {
        for (var insn : method.instructions) {
            if (insn instanceof IincInsnNode inc
                    && inc.var >= slot && inc.var < slot + size) {
                throw new IllegalArgumentException("captured parameter incremented");
            }
            if (insn instanceof VarInsnNode var
                    && var.getOpcode() >= Opcodes.ISTORE
                    && var.getOpcode() <= Opcodes.ASTORE) {
                int width = var.getOpcode() == Opcodes.LSTORE || var.getOpcode() == Opcodes.DSTORE ? 2 : 1;
                if (var.var < slot + size && var.var + width > slot) {
                    throw new IllegalArgumentException("captured parameter overwritten");
                }
            }
        }
    }

    /** Removes the callbacks previously inserted for this session. */
    void removePriorCalls(MethodNode method, String session) {
        // Most site-specific insertions are removed through ReticlePatch.remove, keyed by session
        // and a tag. Some tags are the spec id; others are fixed strings such as "bossbar" or
        // "titles" shared by every spec of that kind.
        if (spec.site() == HookSpec.Site.LOADER_TOOLTIP_WHEEL) {
            ReticlePatch.remove(method, session, spec.id());
            return;
        }
        if (spec.site() == HookSpec.Site.CHAT_SHADOW) {
            // CHAT_SHADOW uses the chat-draw helper to restore its edit instead of a tag-based
            // removal.
            chatDraw.restoreShadow(method, session, spec.id());
            return;
        }
        if (spec.site() == HookSpec.Site.CHAT_MOUSE) {
            ReticlePatch.remove(method, session, "chat-mouse");
            return;
        }
        if (spec.site() == HookSpec.Site.BOW_POSE) {
            ReticlePatch.remove(method, session, "bow");
            return;
        }
        if (spec.site() == HookSpec.Site.REPLAY_ENTITY_ITERATION) {
            ReticlePatch.remove(method, session, spec.id());
            // Replay iteration removes two tagged regions: the spec id and the id with "-join"
            // appended.
            ReticlePatch.remove(method, session, spec.id() + "-join");
            return;
        }
        if (spec.site() == HookSpec.Site.OVERLAY_ENTRY
                || spec.site() == HookSpec.Site.BLOCKED_HOST
                || spec.site() == HookSpec.Site.THEMED_SCREEN_ENTRY
                || spec.site() == HookSpec.Site.SHIELD_ENTRY
                || spec.site() == HookSpec.Site.KEY_GATE
                || spec.site() == HookSpec.Site.MENU_PAINT) {
            ReticlePatch.remove(method, session, spec.id());
            return;
        }
        if (spec.site() == HookSpec.Site.SYSTEM_CHAT
                || spec.site() == HookSpec.Site.SYSTEM_CHAT_SPLIT) {
            ReticlePatch.remove(method, session, "systemChat");
            return;
        }
        if (spec.site() == HookSpec.Site.SIDEBAR) {
            ReticlePatch.remove(method, session, "sidebar");
            return;
        }
        if (spec.site() == HookSpec.Site.DEBUG_ROWS || spec.site() == HookSpec.Site.FORGE_DEBUG_ROWS) {
            ReticlePatch.remove(method, session, "debugrows");
            return;
        }
        if (spec.site() == HookSpec.Site.ITEM_USE) {
            ReticlePatch.remove(method, session, "itemuse");
            return;
        }
        if (CameraLookPatch.handles(spec.site())) {
            ReticlePatch.remove(method, session, spec.id());
            return;
        }
        if (bossRows != null || spec.site() == HookSpec.Site.FORGE_BOSS_DISPATCH) {
            ReticlePatch.remove(method, session, "bossbar");
            return;
        }
        if (titles != null) {
            ReticlePatch.remove(method, session, "titles");
            return;
        }
        if (actionBar != null) {
            ReticlePatch.remove(method, session, "actionbar");
            return;
        }
        if (reticle != null || spec.site() == HookSpec.Site.SELECTION) {
            ReticlePatch.remove(method, session, reticle != null ? "reticle" : "selection");
            return;
        }
        // Generic callbacks start with an LDC of the session directly followed by an LDC of the
        // spec id, and that adjacent pair marks a candidate. The expected callback is rebuilt and
        // compared node by node. Any divergence throws "modified observation" before anything is
        // removed.
        var insn = method.instructions.getFirst();
        while (insn != null) {
            if (insn instanceof LdcInsnNode marker
                    && session.equals(marker.cst)
                    && insn.getNext() instanceof LdcInsnNode id
                    && spec.id().equals(id.cst)) {
                var end = insn;
                for (var expected : callback(method, session)) {
                    if (end == null || !sameInstruction(expected, end)) {
                        throw new IllegalArgumentException("modified observation " + spec.id());
                    }
                    end = end.getNext();
                }
                // Removes the matched span up to but not including end. Scanning resumes at end,
                // so every site inserted for this session and id is removed in one pass.
                while (insn != end) {
                    var remove = insn;
                    insn = insn.getNext();
                    method.instructions.remove(remove);
                }
            } else {
                insn = insn.getNext();
            }
        }
    }

    /**
     * Matches when the opcodes agree and, for LDC, local-variable, int-operand, type and method
     * nodes, their operands agree too. Any other node kind counts as equal only when it is an
     * operand-free InsnNode.
     */
    private static boolean sameInstruction(AbstractInsnNode expected, AbstractInsnNode actual) {
        if (expected.getOpcode() != actual.getOpcode()) return false;
        if (expected instanceof LdcInsnNode n) return n.cst.equals(((LdcInsnNode) actual).cst);
        if (expected instanceof VarInsnNode n) return n.var == ((VarInsnNode) actual).var;
        if (expected instanceof IntInsnNode n) return n.operand == ((IntInsnNode) actual).operand;
        if (expected instanceof TypeInsnNode n) return n.desc.equals(((TypeInsnNode) actual).desc);
        if (expected instanceof MethodInsnNode n) {
            var call = (MethodInsnNode) actual;
            return n.owner.equals(call.owner) && n.name.equals(call.name)
                    && n.desc.equals(call.desc) && n.itf == call.itf;
        }
        return expected instanceof InsnNode;
    }

    /**
     * Runs the callback and returns from the method when the observer leaves Boolean.TRUE
     * in the first array slot; otherwise the original body continues.
     */
    private InsnList shieldGate(MethodNode method, String owner, String session) {
        // Start and end marker strings are pushed and popped, doing nothing at run time but
        // bracketing the block. For these sites the callback keeps the argument array on the stack
        // after observe returns.
        var code = new MethodNode();
        var marker = session + "/" + spec.id();
        code.visitLdcInsn(marker + "/start");
        code.visitInsn(Opcodes.POP);
        code.instructions.add(callback(method, session));
        code.visitInsn(Opcodes.ICONST_0);
        // Element 0 is compared by reference with Boolean.TRUE, so only that instance returns
        // early; any other value, including null, falls through to the original code.
        code.visitInsn(Opcodes.AALOAD);
        code.visitFieldInsn(
                Opcodes.GETSTATIC,
                "java/lang/Boolean",
                "TRUE",
                "Ljava/lang/Boolean;");
        var vanilla = new LabelNode();
        code.instructions.add(new JumpInsnNode(Opcodes.IF_ACMPNE, vanilla));
        code.visitInsn(Opcodes.RETURN);
        code.instructions.add(vanilla);
        // The frame at the branch target lists the receiver's class and then one entry per
        // argument, with long and double taking a single entry, plus an empty stack. For (JIIII)V
        // this gives [owner, LONG, INTEGER, INTEGER, INTEGER, INTEGER]. It describes method entry,
        // where locals are exactly the parameters.
        var args = Type.getArgumentTypes(descriptor);
        var locals = new Object[args.length + 1];
        locals[0] = owner;
        for (int i = 0; i < args.length; i++) {
            locals[i + 1] = switch (args[i].getSort()) {
                case Type.FLOAT -> Opcodes.FLOAT;
                case Type.LONG -> Opcodes.LONG;
                case Type.DOUBLE -> Opcodes.DOUBLE;
                case Type.OBJECT, Type.ARRAY -> args[i].getInternalName();
                default -> Opcodes.INTEGER;
            };
        }
        code.instructions.add(new FrameNode(Opcodes.F_NEW, locals.length, locals, 0, null));
        code.visitLdcInsn(marker + "/end");
        code.visitInsn(Opcodes.POP);
        return code.instructions;
    }

    /**
     * Runs the callback and returns from the method when the observer leaves null in the
     * first array slot; the frame covers debug-row methods with three or four arguments.
     */
    private InsnList debugRowsCallback(MethodNode method, String session, String owner) {
        // Starts from the generic callback and inserts DUP before its last instruction, the
        // observe call, so a copy of the array survives the call. insert prepends, so POP is added
        // first and then LDC before it, giving the start marker followed by its POP.
        var code = callback(method, session);
        code.insertBefore(code.getLast(), new InsnNode(Opcodes.DUP_X2));
        code.insert(new InsnNode(Opcodes.POP));
        code.insert(new LdcInsnNode(session + "/debugrows/start"));
        code.add(new InsnNode(Opcodes.ICONST_0));
        code.add(new InsnNode(Opcodes.AALOAD));
        var vanilla = new LabelNode();
        // A non-null element 0 continues into the original body; null returns immediately.
        code.add(new JumpInsnNode(Opcodes.IFNONNULL, vanilla));
        code.add(new InsnNode(Opcodes.RETURN));
        code.add(vanilla);
        // The frame types come from method.desc, not the resolved descriptor: receiver, first
        // argument's internal name, List, int, plus a second int when there are four arguments.
        var locals = new ArrayList<Object>(List.of(
                owner,
                Type.getArgumentTypes(method.desc)[0].getInternalName(),
                "java/util/List",
                Opcodes.INTEGER));
        if (Type.getArgumentTypes(method.desc).length == 4) locals.add(Opcodes.INTEGER);
        code.add(new FrameNode(Opcodes.F_NEW, locals.size(), locals.toArray(), 0, null));
        code.add(new LdcInsnNode(session + "/debugrows/end"));
        code.add(new InsnNode(Opcodes.POP));
        return code;
    }

    /**
     * Site-specific builders come first. Only when none applies, and no inventory or zoom helper
     * claims the site, is the generic observe call assembled. Inventory draws fall through to the
     * generic path.
     */
    private InsnList callback(MethodNode method, String session) {
        if (spec.site() == HookSpec.Site.TOOLTIP_TEXT) {
            return InventoryPatch.text(session, spec.id());
        }
        if (spec.site() == HookSpec.Site.LOADER_TOOLTIP_WHEEL) {
            return LoaderTooltipWheelPatch.callback(method, session, spec.id());
        }
        if (spec.site() == HookSpec.Site.ITEM_AMOUNT
                || spec.site() == HookSpec.Site.ITEM_COUNT) {
            return ItemRenderPatch.copyCount(spec, session);
        }
        if (spec.site() == HookSpec.Site.CHAT_SCALE
                || spec.site() == HookSpec.Site.CHAT_LIMIT
                || spec.site() == HookSpec.Site.CHAT_SLIDE
                || spec.site() == HookSpec.Site.CHAT_BACKGROUND) {
            return ChatOperand.callback(session, spec.id(), spec.site());
        }
        if (spec.site() == HookSpec.Site.NAMETAG) {
            return NametagHooks.emit(spec, session, component);
        }
        if (spec.site() == HookSpec.Site.FONT_ARGUMENT
                || spec.site() == HookSpec.Site.SKIN_RESULT) {
            return NamePresentationPatch.emit(spec, descriptor, session);
        }
        if (spec.site() == HookSpec.Site.SCREENSHOT_SUCCESS) {
            return ScreenshotDirectory.successCallback(session);
        }
        if (spec.site() == HookSpec.Site.SCREENSHOT_DIRECTORY) {
            return ScreenshotDirectory.callback(session);
        }
        if (spec.site() == HookSpec.Site.FLIGHT_SPEED) {
            return FlyBoost.callback(session, spec.id());
        }
        if (spec.site() == HookSpec.Site.MOVEMENT_KEY
                || spec.site() == HookSpec.Site.LOCATOR_PRESENT) {
            return ToggleSprint.callback(session, spec.id());
        }
        if (spec.site() == HookSpec.Site.ARMOR_COLOR
                || spec.site() == HookSpec.Site.ARMOR_RGB
                || spec.site() == HookSpec.Site.ARMOR_SOURCE) {
            return LegacyArmorTint.callback(spec, session, descriptor);
        }
        if (spec.site() == HookSpec.Site.CAMERA_EYE) {
            return RenderValuePatch.filter(session, spec.id(), false, 0);
        }
        if (OverlayEntryPatch.constant(spec.site()) != null) {
            return RenderValuePatch.filter(session, spec.id(), spec.site() == HookSpec.Site.FIRE_COLOR);
        }
        if (spec.site() == HookSpec.Site.SUBTITLE_OPTION) {
            return booleanOverride(session, spec.id(), true);
        }
        if (SoundPlayback.handles(spec.site())) {
            return SoundPlayback.callback(session, spec.id());
        }
        if (spec.site() == HookSpec.Site.DAMAGE_STRENGTH) {
            return DamageTilt.callback(session);
        }
        if (ZoomPatch26.handles(spec.site())) {
            return ZoomPatch26.callback(spec, session);
        }
        if (inventory != null && spec.site() != HookSpec.Site.INVENTORY_DRAW) return inventory.operand(session, spec.id());
        if (zoom != null) return zoom.callback(session, spec.id());
        var code = new MethodNode();
        var out = new InstructionAdapter(code);
        out.aconst(session);
        out.aconst(spec.id());
        // With a DirectDrop anchor the array has two slots beyond the captures. The loop below
        // fills only the first inputs().size() slots.
        out.iconst(spec.inputs().size() + (anchor instanceof ItemRenderPatch.DirectDrop ? 2 : 0));
        out.newarray(Type.getType(Object.class));
        var args = Type.getArgumentTypes(descriptor);
        for (int i = 0; i < spec.inputs().size(); i++) {
            // Each capture is stored at its position in the inputs list, not at its argument
            // index. Capture -1 loads slot 0 as a reference.
            int capture = spec.inputs().get(i);
            out.dup();
            out.iconst(i);
            if (capture == -1) {
                out.load(0, Type.getType(Object.class));
            } else {
                // The slot of argument capture is the receiver slot plus the sizes of earlier
                // arguments. For instance (JF) with capture 1, slot is 1 + 2 = 3, loaded with
                // FLOAD 3.
                int slot = (method.access & Opcodes.ACC_STATIC) == 0 ? 1 : 0;
                for (int j = 0; j < capture; j++) slot += args[j].getSize();
                var type = args[capture];
                out.load(slot, type);
                // Primitive values are boxed with the wrapper's valueOf, whose descriptor is built
                // from the type descriptor, e.g. "(F)Ljava/lang/Float;". References are stored
                // unboxed.
                String wrapper = switch (type.getSort()) {
                    case Type.BOOLEAN -> "Boolean";
                    case Type.CHAR -> "Character";
                    case Type.BYTE -> "Byte";
                    case Type.SHORT -> "Short";
                    case Type.INT -> "Integer";
                    case Type.FLOAT -> "Float";
                    case Type.LONG -> "Long";
                    case Type.DOUBLE -> "Double";
                    default -> null;
                };
                if (wrapper != null) {
                    var owner = "java/lang/" + wrapper;
                    out.invokestatic(owner, "valueOf", "(" + type + ")L" + owner + ";", false);
                }
            }
            // This is the array store AASTORE. It consumes the duplicated array, index and value,
            // leaving the array for the next capture.
            out.astore(Type.getType(Object.class));
        }
        // dupX2 turns [session, id, array] into [array, session, id, array], so one array copy
        // remains after observe for the gate code to inspect.
        if (spec.site() == HookSpec.Site.THEMED_SCREEN_ENTRY
                || spec.site() == HookSpec.Site.SHIELD_ENTRY
                || spec.site() == HookSpec.Site.KEY_GATE
                || spec.site() == HookSpec.Site.REPLAY_ENTITY_ITERATION) {
            out.dupX2(); // leave the argument array on the stack after the call
        }
        if (anchor instanceof ItemRenderPatch.DirectDrop direct) direct.append(method, out);
        out.invokestatic(
                "neutron/bridge/ModernEventBridgeV1",
                "observe",
                "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V",
                false);
        return code.instructions;
    }

    /**
     * Expects an int boolean already on the stack. It calls observe with a one-element array kept
     * on the stack, then evaluates Boolean.TRUE.equals(element), swapping so TRUE is the receiver
     * and a null element yields false. With suppress the result is original AND NOT observed;
     * otherwise it is original OR observed. For example, with suppress and original 1, a TRUE
     * element gives 0 and a null element gives 1.
     */
    static InsnList booleanOverride(String session, String id, boolean suppress) {
        var method = new MethodNode();
        var out = new InstructionAdapter(method);
        var object = Type.getType(Object.class);
        out.aconst(session);
        out.aconst(id);
        out.iconst(1);
        out.newarray(object);
        out.dupX2();
        out.invokestatic(
                "neutron/bridge/ModernEventBridgeV1",
                "observe",
                "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V",
                false);
        out.iconst(0);
        // aload(Type) on InstructionAdapter emits the array load AALOAD, reading element 0 of the
        // array left by dupX2.
        out.aload(object);
        out.iconst(1);
        out.invokestatic("java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;", false);
        out.swap();
        out.invokevirtual("java/lang/Boolean", "equals", "(Ljava/lang/Object;)Z", false);
        if (suppress) {
            out.iconst(1);
            out.xor(Type.INT_TYPE);
            out.and(Type.INT_TYPE);
        } else out.or(Type.INT_TYPE);
        return method.instructions;
    }
}
