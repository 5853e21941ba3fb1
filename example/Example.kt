/*
 * Builds one Reading from tag types and Obor's custom serializers, encodes it to CBOR, prints the
 * bytes as hex, then decodes them and prints the result.
 */
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import net.lorsarix.obor.Obor
import net.lorsarix.obor.serializer.CborListStringSerializer
import net.lorsarix.obor.serializer.CborUnsignedSerializer
import net.lorsarix.obor.tags.CborBigFloat
import net.lorsarix.obor.tags.CborDateTime

/**
 * The README example: one value written to CBOR with Obor, printed in hex, then read back.
 */
@Serializable
data class Reading(
    val takenAt: CborDateTime,
    val value: CborBigFloat,
    @Serializable(with = CborUnsignedSerializer.UInt::class) val count: UInt,
    @Serializable(with = CborListStringSerializer::class) val labels: List<String>
)

fun main() {
    val reading = Reading(CborDateTime("2026-12-17T10:00:00Z"), CborBigFloat(-1, 3), 500u, listOf("a", "b"))
    val bytes = Obor.encodeToByteArray(reading)
    /**
     * Each byte prints as two uppercase hex digits, so a byte of -1 shows as FF.
     */
    println(bytes.joinToString(" ") { "%02X".format(it) })
    /**
     * The decoded copy prints through the data class's generated toString.
     */
    println(Obor.decodeFromByteArray<Reading>(bytes))
}
