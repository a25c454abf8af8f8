/*
 * Names four places a message can jump to: bookshelf, square, person center and store.
 */
package com.dormetro.booklibrary.enumeration;

public enum MessageJumpEnum {
    MESSAGE_JUMP_BOOKSHELF,
    MESSAGE_JUMP_SQUARE,
    MESSAGE_JUMP_PERSON_CENTER,
    MESSAGE_JUMP_STORE
}
