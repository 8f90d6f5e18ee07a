/*
 * Stand-in of the game's living entity: health, attributes (maximum health among them), active
 * effects and the stacks in its equipment slots, each set by the script or a test. For input,
 * camera and hand: hurt time, the attack swing, the main arm and the item in use (which hand, for
 * how many ticks; tick counts them), as plain state; and whether an effect is active. For emotes
 * and shields: asleep in the sleeping pose, blocking while it uses an item held up to block. For
 * world and entities: alive while it has health, death time, absorption and the last mob it hurt.
 */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

/** Stand-in: a living entity. */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private volatile float health;

    protected LivingEntity(Level level, UUID uuid, float eyeHeight) {
        super(level, uuid, eyeHeight);
        health = getMaxHealth();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public synchronized AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public synchronized Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(effects.values());
    }

    public synchronized boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public synchronized ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public synchronized void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    // Input, camera and hand: hurt time, swing, main arm and the item in use.
    public volatile int hurtTime;
    public int hurtDuration = 10;
    private volatile float attackAnim;
    private volatile HumanoidArm mainArm = HumanoidArm.RIGHT;
    private volatile ItemStack useItem = ItemStack.EMPTY;
    private volatile InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private volatile int ticksUsingItem;

    public float getAttackAnim(float partialTick) {
        return attackAnim;
    }

    public void setAttackAnim(float attackAnim) {
        this.attackAnim = attackAnim;
    }

    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm mainArm) {
        this.mainArm = mainArm;
    }

    public void startUsingItem(InteractionHand hand, ItemStack stack) {
        usedItemHand = hand;
        useItem = stack;
        ticksUsingItem = 0;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        ticksUsingItem = 0;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    public int getTicksUsingItem() {
        return ticksUsingItem;
    }

    @Override
    public void tick() {
        if (isUsingItem()) ticksUsingItem++;
    }

    // Visual render hooks: whether an effect is active.
    public synchronized boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    // Emotes and shields: alive, asleep, blocking.
    public boolean isSleeping() {
        return getPose() == Pose.SLEEPING;
    }

    public boolean isBlocking() {
        return isUsingItem() && useItem.getUseAnimation() == ItemUseAnimation.BLOCK;
    }

    // World and entities: death, absorption and the last mob hurt.
    public volatile int deathTime;
    private volatile float absorption;
    private volatile LivingEntity lastHurtMob;

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float absorption) {
        this.absorption = absorption;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) lastHurtMob = living;
    }
}
