/*
 * Describes one title card: which title, what kind of card, its artwork URL, size, grid slot,
 * carousel and ref tag. Every constructor marks the item as a TitleCard item, and all fields stay
 * mutable through setters afterward. The subtype can be given either as an enum or as its name.
 * When given as a name, the string constructor resolves it and delegates to the enum constructor.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

import java.util.Objects;

public class TitleCardUiItem extends UiItem {
    private String titleId;
    private TitleCardType cardType;
    private TitleCardSubType cardSubType;
    private String assetUrl;
    private CardSize size;
    /**
     * Row and column of the card's slot; they are primitives, so an item built with the no-arg
     * constructor reports 0 for both.
     */
    private int slotRow;
    private int slotCol;
    private String carouselName;
    private String reftag;

    /**
     * Leaves every field at its default: null references and zero slot indices.
     */
    public TitleCardUiItem() {
        super(UiItemType.TitleCard);
    }

    /**
     * Takes no subtype, so cardSubType stays null for items built this way.
     */
    public TitleCardUiItem(String titleId,
                           TitleCardType cardType,
                           String assetUrl,
                           CardSize size,
                           int slotRow,
                           int slotCol,
                           String carouselName,
                           String reftag) {
        super(UiItemType.TitleCard);
        this.titleId = titleId;
        this.cardType = cardType;
        this.assetUrl = assetUrl;
        this.size = size;
        this.slotRow = slotRow;
        this.slotCol = slotCol;
        this.carouselName = carouselName;
        this.reftag = reftag;
    }

    public TitleCardUiItem(String titleId,
                           TitleCardType cardType,
                           String cardSubType,
                           String assetUrl,
                           CardSize size,
                           int slotRow,
                           int slotCol,
                           String carouselName,
                           String reftag) {
        // TitleCardSubType.valueOf matches names exactly and case-sensitively. "Title" gives
        // Title, while "title" or an unknown name throws IllegalArgumentException, and null throws
        // NullPointerException.
        this(titleId, cardType, TitleCardSubType.valueOf(cardSubType), assetUrl, size, slotRow, slotCol, carouselName, reftag);
    }

    public TitleCardUiItem(String titleId,
                           TitleCardType cardType,
                           TitleCardSubType cardSubType,
                           String assetUrl,
                           CardSize size,
                           int slotRow,
                           int slotCol,
                           String carouselName,
                           String reftag) {
        // Through UiItem's constructor, this sets the component type to Item and the item subtype
        // to TitleCard.
        super(UiItemType.TitleCard);
        this.titleId = titleId;
        this.cardType = cardType;
        this.cardSubType = cardSubType;
        this.assetUrl = assetUrl;
        this.size = size;
        this.slotRow = slotRow;
        this.slotCol = slotCol;
        this.carouselName = carouselName;
        this.reftag = reftag;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public TitleCardType getCardType() {
        return cardType;
    }

    public void setCardType(TitleCardType cardType) {
        this.cardType = cardType;
    }

    public TitleCardSubType getCardSubType() {
        return cardSubType;
    }

    public void setCardSubType(TitleCardSubType cardSubType) {
        this.cardSubType = cardSubType;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public CardSize getSize() {
        return size;
    }

    public void setSize(CardSize size) {
        this.size = size;
    }

    public int getSlotRow() {
        return slotRow;
    }

    public void setSlotRow(int slotRow) {
        this.slotRow = slotRow;
    }

    public int getSlotCol() {
        return slotCol;
    }

    public void setSlotCol(int slotCol) {
        this.slotCol = slotCol;
    }

    public String getCarouselName() {
        return carouselName;
    }

    public void setCarouselName(String carouselName) {
        this.carouselName = carouselName;
    }

    public String getReftag() {
        return reftag;
    }

    public void setReftag(String reftag) {
        this.reftag = reftag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only objects of exactly this class can be equal, so subclass instances never match.
        if (o == null || getClass() != o.getClass()) return false;
        TitleCardUiItem that = (TitleCardUiItem) o;
        // Compares slotRow, slotCol, titleId, cardType, assetUrl, size, carouselName and reftag.
        // The int slots use == and the rest use Objects.equals, which treats two nulls as equal.
        return slotRow == that.slotRow &&
                slotCol == that.slotCol &&
                Objects.equals(titleId, that.titleId) &&
                Objects.equals(cardType, that.cardType) &&
                Objects.equals(assetUrl, that.assetUrl) &&
                Objects.equals(size, that.size) &&
                Objects.equals(carouselName, that.carouselName) &&
                Objects.equals(reftag, that.reftag);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so items that are equal always produce the
        // same hash.
        return Objects.hash(titleId, cardType, assetUrl, size, slotRow, slotCol, carouselName, reftag);
    }

    @Override
    public String toString() {
        // Includes the component type and item subtype from the parent getters alongside the card
        // fields.
        return "TitleCardItem{" +
                "titleId='" + titleId + '\'' +
                ", cardType='" + cardType + '\'' +
                ", assetUrl='" + assetUrl + '\'' +
                ", size=" + size +
                ", slotRow=" + slotRow +
                ", slotCol=" + slotCol +
                ", carouselName='" + carouselName + '\'' +
                ", reftag='" + reftag + '\'' +
                ", subtype=" + getSubtype() +
                ", type=" + getType() +
                '}';
    }
}
