/*
 * Stand-in of the game's entity: its level, id, position, rotation (now and at the previous tick),
 * eye height, motion and the entity it rides. The script or a test places and turns it; nothing
 * moves it. For input, camera and hand: ground contact, sprinting and pose as plain state, view rotations
 * that interpolate from the previous tick's, and turn, which adds a mouse turn to the rotation at
 * 0.15 degrees a unit, pitch held to +-90. For replay: its network id, tracked values, passengers,
 * portal cooldown and the ticks its level has run it (tickCount). For cosmetics, emotes and badges:
 * the invisibility and team a test sets, and the name it is shown by (its team's form of its name).
 * For world and entities: the position at the previous tick (getPosition interpolates from it),
 * size and bounding box, the motion the server last set (lerpMotion), a custom name, the text
 * below the name, allies (its team's members) and the team colour, and removal, all plain state.
 * Without a custom name an entity's name is its type's translation key. For replay's free camera:
 * setOldPosAndRot makes the previous tick's position and rotation the present ones.
 */
package net.minecraft.world.entity;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.TeamColor;

/** Stand-in: an entity. */
public abstract class Entity {
    public float yRotO;
    public float xRotO;
    private final Level level;
    private final UUID uuid;
    private final float eyeHeight;
    private volatile double x, y, z;
    private volatile float yRot, xRot;
    private volatile Entity vehicle;

    protected Entity(Level level, UUID uuid, float eyeHeight) {
        this.level = level;
        this.uuid = uuid;
        this.eyeHeight = eyeHeight;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + eyeHeight, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The unit vector the entity looks along: yaw turns from +z towards -x, pitch down is +. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    // Replay: the id, tracked values, passengers and portal cooldown a recording writes, and the
    // ticks its level has run it.
    private static final AtomicInteger IDS = new AtomicInteger();
    private volatile int id = IDS.incrementAndGet();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private volatile int portalCooldown;
    public int tickCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public int getPortalCooldown() {
        return portalCooldown;
    }

    // Input, camera and hand: ground, sprinting, pose, view rotation and turns.
    private volatile boolean onGround;
    private volatile boolean sprinting;
    private volatile Pose pose = Pose.STANDING;

    public float getEyeHeight() {
        return eyeHeight;
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public void turn(double yaw, double pitch) {
        float dYaw = (float) yaw * 0.15F;
        float dPitch = (float) pitch * 0.15F;
        setYRot(getYRot() + dYaw);
        setXRot(Math.max(-90.0F, Math.min(90.0F, getXRot() + dPitch)));
        yRotO += dYaw;
        xRotO = Math.max(-90.0F, Math.min(90.0F, xRotO + dPitch));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public void tick() {
    }

    // Cosmetics, emotes and badges: invisibility, team and the name shown.
    private volatile boolean invisible;
    private volatile PlayerTeam team;

    /** A plain entity is alive until removed; living entities also while they have health. */
    public boolean isAlive() {
        return !removed;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvisibleTo(Player viewer) {
        return isInvisible();
    }

    public PlayerTeam getTeam() {
        return team;
    }

    public void setTeam(PlayerTeam team) {
        this.team = team;
    }

    public Component getDisplayName() {
        return PlayerTeam.formatNameForTeam(getTeam(), getName());
    }

    // Chat, HUD and screens: the motion and the height of the eyes.
    private volatile Vec3 deltaMovement = new Vec3(0, 0, 0);

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public double getEyeY() {
        return y + eyeHeight;
    }

    // World and entities: previous position, size, motion, names, team and removal.
    public double xo, yo, zo;
    private volatile float bbWidth = 0.6F, bbHeight = 1.8F;
    private volatile Component customName, belowName;
    private volatile boolean removed;

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + partialTick * (x - xo), yo + partialTick * (y - yo), zo + partialTick * (z - zo));
    }

    public void setSize(float width, float height) {
        bbWidth = width;
        bbHeight = height;
    }

    public float getBbHeight() {
        return bbHeight;
    }

    public AABB getBoundingBox() {
        double half = bbWidth / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(getViewYRot(partialTick));
        double pitch = Math.toRadians(getViewXRot(partialTick));
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Takes the motion the server sent. */
    public void lerpMotion(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        String type = getClass().getSimpleName().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
        return Component.translatable("entity.minecraft." + type);
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component belowNameDisplay() {
        return belowName;
    }

    public void setBelowNameDisplay(Component text) {
        belowName = text;
    }

    public ItemStack getPickResult() {
        return null;
    }

    public boolean isAlliedTo(Entity other) {
        return getTeam() != null && getTeam() == other.getTeam();
    }

    public int getTeamColor() {
        return getTeam() == null ? 0xFFFFFF : getTeam().getColor().map(TeamColor::rgb).orElse(0xFFFFFF);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }


    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

}
