/*
 * Stand-in of the game's living entity: health, attributes (maximum health among them), active
 * effects and the stacks in its equipment slots, its hurt time and attack swing, each set by the
 * script or a test.
 */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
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

    // Visual render hooks: hurt time, the attack swing and whether an effect is active.
    public volatile int hurtTime;
    private volatile float attackAnim;

    public float getAttackAnim(float partialTick) {
        return attackAnim;
    }

    public void setAttackAnim(float attackAnim) {
        this.attackAnim = attackAnim;
    }

    public synchronized boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }
}
