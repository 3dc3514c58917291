/*
 * Renders a details-screen tab that lists cast and crew as tappable rows, or a placeholder
 * skeleton while loading. CastAndCrewTab picks one of the two from isLoading. The real list shows
 * a titled cast section, then a titled crew section, puts a divider under every row, and hands the
 * tapped Person back through onPersonClicked. Cast rows show name before role and crew rows show
 * role before name, and both use 0.5/0.4/0.1 weights so their columns line up. The skeleton mimics
 * a single section with a fixed set of placeholder rows.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.domain.model.Person
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

@Composable
fun CastAndCrewTab(
    cast: ImmutableList<Person>,
    crew: ImmutableList<Person>,
    onPersonClicked: (Person) -> Unit,
    isLoading: Boolean,
    modifier: Modifier = Modifier
) {
    // isLoading wins: when true the cast and crew lists are ignored entirely, even if they already
    // hold entries.
    if (isLoading) {
        CastAndCrewTabSkeleton(modifier = modifier)
    } else {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(bottom = dimensionResource(id = R.dimen.details_tab_bottom_padding))
        ) {
            // An empty cast drops the whole section, title included. Only the cast title carries
            // top padding, so the 24dp spacer in the else branch gives the crew title a top gap
            // instead. With both lists empty, the column holds just that spacer plus its bottom
            // padding.
            if (cast.isNotEmpty()) {
                SectionTitle(
                    title = stringResource(R.string.details_cast_title),
                    modifier = Modifier
                        .padding(
                            top = dimensionResource(id = R.dimen.media_items_list_vertical_padding),
                            start = dimensionResource(id = R.dimen.media_items_list_horizontal_padding)
                        )
                )
                VerticalSpacer16dp()
                // The lambda captures this iteration's `it`, so each row reports its own Person
                // rather than the last one in the list.
                cast.forEach {
                    CastItem(
                        name = it.name,
                        role = it.role,
                        onClick = { onPersonClicked(it) }
                    )
                    PersonDivider()
                }
                // This 48dp gap after the last cast divider is emitted even when crew is empty.
                VerticalSpacer48dp()
            } else {
                VerticalSpacer24dp()
            }

            // No spacer follows the crew section; the gap below it comes only from the column's
            // bottom padding.
            if (crew.isNotEmpty()) {
                SectionTitle(
                    title = stringResource(R.string.details_crew_title),
                    modifier = Modifier
                        .padding(start = dimensionResource(id = R.dimen.media_items_list_horizontal_padding))
                )
                VerticalSpacer16dp()
                crew.forEach {
                    CrewItem(
                        name = it.name,
                        role = it.role,
                        onClick = { onPersonClicked(it) }
                    )
                    PersonDivider()
                }
            }
        }
    }
}

/**
 * Draws a 4x20dp accent bar beside the uppercased title. Top alignment pins the bar to the first
 * line of text rather than centring it.
 */
@Composable
private fun SectionTitle(
    title: String,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .height(20.dp)
                .width(4.dp)
                .background(accent1b)
        )
        HorizontalSpacer8dp()
        // Kotlin's uppercase() is locale-invariant, so the result does not change with the device
        // language.
        Text(
            text = title.uppercase(),
            color = accent3,
            style = MaterialTheme.typography.titleSmall
        )
    }
}

/**
 * Keeps the same accent bar as SectionTitle so the marker stays visible while loading. The
 * placeholder height reuses titleSmall's line-height number as dp, so a 20sp line height becomes a
 * 20dp box that does not follow the font scale.
 */
@Composable
private fun SectionTitleSkeleton(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .height(20.dp)
                .width(4.dp)
                .background(accent1b)
        )
        HorizontalSpacer8dp()
        EpixSkeleton(
            modifier = Modifier
                .height(MaterialTheme.typography.titleSmall.lineHeight.value.dp)
                .width(60.dp)
        )
    }
}

/**
 * Row widths are split by weight after horizontal padding. For example, a 400dp content width
 * gives 200dp for the name, 160dp for the role and 40dp for the arrow. Long text in either column
 * is cut to one ellipsized line.
 */
@Composable
private fun CastItem(
    name: String,
    role: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clickable comes before fillMaxWidth and padding, so the whole full-width 48dp row, padding
    // included, is the tap target. throttledClickable is used instead of plain clickable.
    Row(
        modifier = modifier
            .height(48.dp)
            .throttledClickable(onClick = onClick)
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = R.dimen.media_items_list_horizontal_padding)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = name,
            modifier = Modifier.weight(0.5f),
            color = accent2,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge.copy(
                fontSize = dimensionResource(R.dimen.cast_and_crew_item_text_size).value.sp,
                lineHeight = dimensionResource(R.dimen.cast_and_crew_item_line_height).value.sp,
            ),
        )
        Text(
            text = role,
            modifier = Modifier.weight(0.4f),
            color = accent2,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge.copy(
                fontSize = dimensionResource(R.dimen.cast_and_crew_item_text_size).value.sp,
                fontWeight = FontWeight.Light,
                lineHeight = dimensionResource(R.dimen.cast_and_crew_item_line_height).value.sp,
            ),
        )
        // The box fills its 0.1 share so that CenterEnd places the arrow against the row's right
        // padding edge.
        Box(modifier = Modifier
            .weight(0.1f)
            .fillMaxWidth()) {
            // A null contentDescription marks the arrow as decorative, so accessibility services
            // read only the two texts.
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_right),
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterEnd),
                tint = accent3
            )
        }
    }
}

/**
 * Mirrors CastItem with the columns swapped, role taking the wider 0.5 share. It uses labelLarge
 * without the dimen-based size and line-height overrides that CastItem applies.
 */
@Composable
private fun CrewItem(
    name: String,
    role: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .height(48.dp)
            .throttledClickable(onClick = onClick)
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = R.dimen.media_items_list_horizontal_padding)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = role,
            modifier = Modifier.weight(0.5f),
            color = accent2,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Light),
        )
        Text(
            text = name,
            modifier = Modifier.weight(0.4f),
            color = accent2,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge,
        )
        Box(modifier = Modifier
            .weight(0.1f)
            .fillMaxWidth()) {
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_right),
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterEnd),
                tint = accent3
            )
        }
    }
}

/**
 * Public, unlike the other helpers here. It draws accent2 at 5% alpha, so dividers stay faint on
 * any background.
 */
@Composable
fun PersonDivider() {
    HorizontalDivider(color = accent2.copy(alpha = 0.05f))
}

/**
 * Always shows one section title and ten rows, whatever the eventual data. The top padding matches
 * the cast title's top padding, so content does not jump vertically when loading ends.
 */
@Composable
private fun CastAndCrewTabSkeleton(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = dimensionResource(id = R.dimen.media_items_list_vertical_padding))
    ) {
        SectionTitleSkeleton(modifier = Modifier)
        VerticalSpacer16dp()
        // Each placeholder row is followed by a divider, the same as the real list, so row spacing
        // is identical.
        repeat(10) {
            PersonItemSkeleton()
            PersonDivider()
        }
    }
}

/**
 * The weights total 2.6. In a 400dp row that gives about 123dp for each text bar, spacers of about
 * 46dp and 77dp, and about 31dp for the arrow-sized block. The text bars take labelLarge's line
 * height as dp.
 */
@Composable
private fun PersonItemSkeleton(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        EpixSkeleton(
            modifier = Modifier
                .weight(0.8f)
                .height(MaterialTheme.typography.labelLarge.lineHeight.value.dp)

        )
        Spacer(modifier = Modifier.weight(0.3f))
        EpixSkeleton(
            modifier = Modifier
                .weight(0.8f)
                .height(MaterialTheme.typography.labelLarge.lineHeight.value.dp)
        )
        Spacer(modifier = Modifier.weight(0.5f))
        EpixSkeleton(
            modifier = Modifier
                .weight(0.2f)
                .height(20.dp)
        )
    }
}

/**
 * Renders the loaded state with four entries in each section, exercising the cast-to-crew spacing
 * and both row layouts.
 */
@FormFactorsPreviews
@Composable
private fun CastAndCrewTabPreview() {
    EpixTheme {
        CastAndCrewTab(
            cast = persistentListOf(
                Person("John Wick", "1.00"),
                Person("John Wick II", "2.00"),
                Person("John Wick III", "3.00"),
                Person("John Wick IV", "4.00")
            ),
            crew = persistentListOf(
                Person("John Wick", "1.00"),
                Person("John Wick II", "2.00"),
                Person("John Wick III", "3.00"),
                Person("John Wick IV", "4.00")
            ),
            onPersonClicked = {},
            isLoading = false
        )
    }
}
