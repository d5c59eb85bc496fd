package lol.vidya.hello

/**
 * A crafting material, such as scrap or essence, by id and display name.
 */
class Material(val id: String, val name: String)
