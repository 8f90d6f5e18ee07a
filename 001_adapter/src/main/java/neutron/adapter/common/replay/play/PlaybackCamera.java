/*
 * The view of a replay session. pose reads the entity the game renders from; apply moves a free
 * camera, a client-only marker entity made for the current level, to the pose and makes it the
 * camera entity. follow makes a recorded player of the level the camera entity, and players lists
 * the level's players by profile id and name. hideHud sets the game's hide-GUI option and gives the
 * player's own value back when the HUD is shown again. restore returns the view to the local player,
 * but only while the camera is still one this class set, so a client the replay no longer owns is
 * left alone. Profiles are read through getId/getName below protocol 774 and id/name from it on.
 */
package neutron.adapter.common.replay.play;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import neutron.spi.port.ReplayCamera;

/** Camera control for replay playback. */
final class PlaybackCamera {
    private static final String MC = "net/minecraft/client/Minecraft";
    private static final String ENTITY = "net/minecraft/world/entity/Entity";
    private static final String ENTITY_TYPE = "Lnet/minecraft/world/entity/Entity;";

    private final ReplayBindings bindings;
    private final Object mc;
    private final boolean records;
    /** The owner of the entity type constants: EntityTypes from protocol 776 (26.2) on. */
    private final String types;
    /** The free camera and the level it was made for; null until apply. */
    private Object free, freeLevel;
    /** The player entity follow made the camera, or null. */
    private Object followed;
    private boolean hidden, hiddenBefore;

    PlaybackCamera(ReplayBindings bindings, Object mc, int protocol) {
        this.bindings = bindings;
        this.mc = mc;
        records = protocol >= 774;
        types = protocol >= 776 ? "net/minecraft/world/entity/EntityTypes" : "net/minecraft/world/entity/EntityType";
    }

    ReplayCamera.Pose pose() throws Exception {
        Object camera = bindings.call(MC + "#getCameraEntity()" + ENTITY_TYPE, mc);
        return pose(camera != null ? camera : player());
    }

    ReplayCamera.Pose playerPose() throws Exception {
        return pose(player());
    }

    void apply(ReplayCamera.Pose pose) throws Exception {
        Object level = bindings.field(MC + "#level", mc);
        if (level == null) throw new IllegalStateException("Replay has no level");
        if (free == null || freeLevel != level) {
            free = bindings.construct("net/minecraft/world/entity/Marker",
                    "(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/level/Level;)V",
                    bindings.field(types + "#MARKER", null), level);
            freeLevel = level;
        }
        bindings.call(ENTITY + "#setPos(DDD)V", free, pose.x(), pose.y(), pose.z());
        bindings.call(ENTITY + "#setYRot(F)V", free, pose.yaw());
        bindings.call(ENTITY + "#setXRot(F)V", free, pose.pitch());
        // The previous position equals the new one, so the frame does not interpolate between them.
        bindings.call(ENTITY + "#setOldPosAndRot()V", free);
        setCamera(free);
        followed = null;
    }

    Map<UUID, String> players() throws Exception {
        Map<UUID, String> players = new LinkedHashMap<>();
        for (Object player : levelPlayers()) {
            Object profile = bindings.call("net/minecraft/world/entity/player/Player"
                    + "#getGameProfile()Lcom/mojang/authlib/GameProfile;", player);
            players.put((UUID) profile.getClass().getMethod(records ? "id" : "getId").invoke(profile),
                    (String) profile.getClass().getMethod(records ? "name" : "getName").invoke(profile));
        }
        return players;
    }

    boolean follow(UUID id) throws Exception {
        for (Object player : levelPlayers()) {
            if (id.equals(bindings.call(ENTITY + "#getUUID()Ljava/util/UUID;", player))) {
                setCamera(player);
                followed = player;
                return true;
            }
        }
        return false;
    }

    void hideHud(boolean hide) throws Exception {
        if (hide == hidden) return;
        Object options = bindings.field(MC + "#options", mc);
        var option = bindings.memberField("net/minecraft/client/Options#hideGui");
        if (hide) hiddenBefore = option.getBoolean(options);
        option.setBoolean(options, hide || hiddenBefore);
        hidden = hide;
    }

    void restore() throws Exception {
        Object camera = bindings.call(MC + "#getCameraEntity()" + ENTITY_TYPE, mc);
        Object player = bindings.field(MC + "#player", mc);
        if (player != null && camera != null && (camera == free || camera == followed)) setCamera(player);
        free = freeLevel = followed = null;
    }

    private Object player() throws Exception {
        Object player = bindings.field(MC + "#player", mc);
        if (player == null) throw new IllegalStateException("Replay has no player");
        return player;
    }

    private List<?> levelPlayers() throws Exception {
        Object level = bindings.field(MC + "#level", mc);
        return level == null ? List.of() : (List<?>) bindings.call(
                "net/minecraft/client/multiplayer/ClientLevel#players()Ljava/util/List;", level);
    }

    private void setCamera(Object entity) throws Exception {
        bindings.call(MC + "#setCameraEntity(" + ENTITY_TYPE + ")V", mc, entity);
    }

    private ReplayCamera.Pose pose(Object entity) throws Exception {
        return new ReplayCamera.Pose(
                (Double) bindings.call(ENTITY + "#getX()D", entity),
                (Double) bindings.call(ENTITY + "#getY()D", entity),
                (Double) bindings.call(ENTITY + "#getZ()D", entity),
                (Float) bindings.call(ENTITY + "#getYRot()F", entity),
                (Float) bindings.call(ENTITY + "#getXRot()F", entity));
    }
}
