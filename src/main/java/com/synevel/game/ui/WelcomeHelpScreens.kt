/*
 * Builds two stateless Compose screens for the game's entry flow: a centred welcome page and a
 * scrollable help page. Neither keeps state or navigates by itself. The welcome page reports its
 * button through onStart, and the help page reports both its top-bar arrow and its bottom button
 * through onBack, so the caller decides which screen shows next. The help page stacks numbered
 * step cards made by the private HelpCard helper, then a tips card built inline with the same
 * shape.
 */
package com.synevel.game.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synevel.game.draw.rememberCatBitmap

@Composable
fun WelcomeScreen(onStart: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // rememberCatBitmap yields a platform bitmap here, which asImageBitmap wraps for Compose's
        // Image. The 190dp size fits it into that square whatever its pixel dimensions.
        Image(
            bitmap = rememberCatBitmap(0, 420).asImageBitmap(),
            contentDescription = "Рыжик",
            modifier = Modifier.size(190.dp),
        )
        // A Spacer with padding but no size takes the padding on both sides, so this gap is 20dp
        // tall. The 8dp, 20dp and 10dp spacers below give 16dp, 40dp and 20dp in the same way.
        Spacer(Modifier.padding(10.dp))
        Text("Cat-a-Love", color = Color(0xFFEF6C00), fontSize = 40.sp, fontWeight = FontWeight.Bold)
        Text("Котики рядом", color = Color(0xFFFF8F00), fontSize = 20.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.padding(8.dp))
        Text(
            text = "Коты спрятались на карте вашего района!\nГуляйте, ищите и фотографируйте — а настоящего\nкота можно добавить в игру для всей семьи!",
            color = Color(0xFF5D4037),
            fontSize = 17.sp,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp,
        )
        Spacer(Modifier.padding(20.dp))
        // onStart is passed straight through, and the note under the button only informs. No
        // location access is requested on this screen.
        Button(onClick = onStart) { Text("Начать поиск котов", fontSize = 16.sp) }
        Spacer(Modifier.padding(10.dp))
        Text("Для игры нужен доступ к геолокации", color = Color(0xFF9E9E9E), fontSize = 13.sp)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HelpScreen(onBack: () -> Unit) {
    // Scaffold hands its inner padding to the content lambda. The column applies that padding
    // first, so the content sits below the top bar and outside the scrolling region. The 18dp
    // padding comes after verticalScroll, so it belongs to the scrolled content and moves with it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Как это работает?", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Text("←", fontSize = 18.sp) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFFFFF3E0)),
            )
        },
        containerColor = Color(0xFFFFF8F0),
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The column's spacedBy puts 12dp between cards. Step numbers are plain strings given
            // in display order, not computed.
            HelpCard("1", "Коты расселяются по карте вокруг вас — от 70 до 450 метров. Нажмите «Выпустить котов», чтобы поселить новую компанию.")
            HelpCard("2", "Идите к коту! Коснитесь его значка на карте — приложение подскажет, сколько метров осталось.")
            HelpCard("3", "Когда до кота меньше 45 метров, касание откроет камеру. Кот спрячется где-то вокруг вас! Крутите телефон, пока не увидите кота на экране, — и смело фотографируйте.")
            HelpCard("4", "Снимок с котом попадёт в альбом. В энциклопедии 24 вида: обычные, редкие и 4 легендарных. Легендарные встречаются очень редко!")
            HelpCard("5", "Сначала на карте живут только коты из энциклопедии. Но сфотографируйте настоящего кота кнопкой 📷 (в семейном режиме) — он получит имя, историю и появится на карте у всей семьи рядом с домом!")
            // The tips card is built inline rather than through HelpCard because it has a heading
            // and several separate lines. It keeps the same 16dp corners and width but uses its
            // own background colour.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFEBEE)),
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Подсказки", fontWeight = FontWeight.Bold, color = Color(0xFFEF6C00))
                    Text("• Стрелка 🧭 на карте ведёт к ближайшему коту.")
                    Text("• Круг 🎯 на камере — там искать зеркальный отблеск.")
                    Text("• Чем меньше метров — тем стабильнее камера.")
                    Text("• Можно прыгнуть на карте в любую точку мира, чтобы сыграть или сфотографировать там свои семейные фото.")
                }
            }
            // This button calls the same callback as the top-bar arrow, so both leave the screen
            // the same way.
            Button(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Понятно, идём искать котов!") }
            // This spacer is 12dp high and follows the column's own 12dp spacing, which leaves
            // room under the button at the end of the scroll.
            Spacer(Modifier.padding(bottom = 12.dp))
        }
    }
}

/**
 * number is only inserted into the step heading text, so any string works. Both lines share the
 * 15sp size, and the card fills the width of the help column.
 */
@Composable
private fun HelpCard(number: String, text: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Шаг $number", color = Color(0xFFEF6C00), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(text, color = Color(0xFF4E342E), fontSize = 15.sp)
        }
    }
}
