package com.ixdevan.eaonye.data.local

import androidx.room.TypeConverter
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Type converters for the complex columns Room cannot store natively. The `pricingTiers`
 * list is serialized as a JSON text blob; every enum is stored by name. Decoding is
 * defensive (runCatching) so a malformed value yields an empty list or a default enum
 * value instead of throwing.
 */
class IxdevanConverters {
    /**
     * Extra keys in stored JSON are ignored, so a row with extra fields still decodes instead of
     * falling back to an empty list.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @TypeConverter
    fun fromPricingTiers(tiers: List<PricingTier>): String =
        json.encodeToString(ListSerializer(PricingTier.serializer()), tiers)

    @TypeConverter
    fun toPricingTiers(raw: String): List<PricingTier> {
        // Blank text would fail to parse as JSON, so it is read as no tiers.
        if (raw.isBlank()) return emptyList()
        return runCatching { json.decodeFromString(ListSerializer(PricingTier.serializer()), raw) }
            .getOrElse { emptyList() }
    }

    @TypeConverter
    fun fromPropertyType(v: PropertyType): String = v.name

    /**
     * An unknown or renamed name reads as HOME instead of failing the whole query.
     */
    @TypeConverter
    fun toPropertyType(v: String): PropertyType =
        runCatching { PropertyType.valueOf(v) }.getOrElse { PropertyType.HOME }

    @TypeConverter
    fun fromMeterType(v: MeterType): String = v.name

    @TypeConverter
    fun toMeterType(v: String): MeterType =
        runCatching { MeterType.valueOf(v) }.getOrElse { MeterType.WATER }

    @TypeConverter
    fun fromPaymentMethod(v: PaymentMethod): String = v.name

    @TypeConverter
    fun toPaymentMethod(v: String): PaymentMethod =
        runCatching { PaymentMethod.valueOf(v) }.getOrElse { PaymentMethod.CASH }

    @TypeConverter
    fun fromPlanType(v: PlanType): String = v.name

    @TypeConverter
    fun toPlanType(v: String): PlanType =
        runCatching { PlanType.valueOf(v) }.getOrElse { PlanType.FREE }

    @TypeConverter
    fun fromMemberRole(v: MemberRole): String = v.name

    /**
     * An unrecognized role name reads as READER.
     */
    @TypeConverter
    fun toMemberRole(v: String): MemberRole =
        runCatching { MemberRole.valueOf(v) }.getOrElse { MemberRole.READER }
}
